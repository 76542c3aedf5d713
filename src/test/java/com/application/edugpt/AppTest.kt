package com.application.edugpt

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.application.edugpt.data.models.Auth
import com.application.edugpt.data.models.ChatPromptBody
import com.application.edugpt.ui.MainActivity
import com.application.edugpt.utils.SharedPrefHandler
import com.google.gson.Gson
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The backend stand-in, started once; the app reaches it through its base-URL setting. */
object TestBackend {
    val server: Backend by lazy {
        Backend.start(0).also { System.setProperty("edugpt.baseUrl", "http://127.0.0.1:${it.port()}") }
    }
    private var count = 0

    fun email() = "user${++count}.${System.nanoTime()}@example.com"

    /** Sends [body] to the stand-in as a client would; returns the status and the body. */
    fun call(method: String, path: String, body: Any? = null, token: String? = null): Pair<Int, String> {
        val connection = URL("http://127.0.0.1:${server.port()}$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return connection.responseCode to (stream?.use { it.reader().readText() } ?: "")
    }

    /** A confirmed account, made through the sign-up paths. */
    fun newUser(email: String = email(), password: String = "Secret1!x"): Auth.SignUpConfirmResponse {
        call("POST", "/api/users/sign-up", Auth.SignUpBody(email, password, "India"))
        val body = Auth.SignUpConfirmBody(email, password, server.codeFor(email), "India")
        return Gson().fromJson(call("POST", "/api/users/sign-up/confirm", body).second, Auth.SignUpConfirmResponse::class.java)
    }
}

/** Robolectric tests of the app's own classes, run against the backend stand-in. */
@Suppress("UNCHECKED_CAST")
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val backend get() = TestBackend.server
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startProcess() {
        TestBackend.server
        // The system creates the manifest's content providers when the app's process starts.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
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

    /** The last activity started by [start], to re-create it as the system does on rotation. */
    lateinit var controller: ActivityController<out Activity>

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { controller = it }.get()

    /** The next activity that the app started, as the system would receive it. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun waitForStarted(): Intent {
        var next: Intent? = null
        waitUntil { nextStarted()?.also { next = it } != null }
        return next!!
    }

    fun waitForToast(): String {
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    val prefs get() = SharedPrefHandler.getInstance(app, SharedPrefHandler.PrefFiles.USER_DETAILS_PREF)!!

    fun <T : View> Activity.view(id: Int): T = findViewById(id)

    fun Activity.text(id: Int): String = view<TextView>(id).text.toString()

    fun Activity.type(id: Int, text: String) = view<EditText>(id).setText(text)

    /** A tap, and what the main looper then runs at once (such as a fragment transaction). */
    fun Activity.tap(id: Int) {
        view<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    lateinit var token: String

    /** MainActivity for a new account that has sent [prompts] (text to prompt type). */
    fun signedIn(vararg prompts: Pair<String, String>): MainActivity {
        token = TestBackend.newUser().accessToken!!
        prompts.forEach { (prompt, type) -> TestBackend.call("POST", "/v1/completion", ChatPromptBody(prompt, type), token) }
        prefs.add("access_token", token)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        return start(MainActivity::class.java)
    }

    fun MainActivity.navHost() = supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NavHostFragment

    fun MainActivity.navController() = navHost().navController

    fun MainActivity.destination() = navController().currentDestination!!.id

    /** The first [count] rows of a list, once it shows that many. */
    fun Activity.rows(id: Int, count: Int): List<View> {
        val list = view<RecyclerView>(id)
        waitUntil { list.childCount == count }
        return (0 until count).map { list.getChildAt(it) }
    }

    fun MainActivity.tapBar(item: Int) {
        view<View>(R.id.bottomNav).findViewById<View>(item).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
}
