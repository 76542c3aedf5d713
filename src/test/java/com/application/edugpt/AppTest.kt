package com.application.edugpt

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import backend.Backend
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The backend stand-in, started once; the app reaches it through its base-URL setting. */
object TestBackend {
    val server: Backend by lazy {
        Backend.start(0).also { System.setProperty("edugpt.baseUrl", "http://127.0.0.1:${it.port()}") }
    }
}

/** Robolectric tests of the app's own classes, run against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val backend get() = TestBackend.server
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        TestBackend.server
    }

    /** Runs the main looper until [done] holds, while the network answers on other threads. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** The next activity that the app started, as the system would receive it. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun <T : View> Activity.view(id: Int): T = findViewById(id)
}
