// Stand-in for the Android device that hosts this app (it can't be had here): it starts the
// launcher activity under Robolectric as the system would, starts the activities the app asks for,
// hands on the user's taps and typing, and prints each screen as text. It does the host's part only.
package host

import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.messaging.FirebaseMessagingService
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.system.exitProcess

object Host {
    @JvmStatic
    fun main(args: Array<String>) {
        // What the Android runtime reports; libraries such as Retrofit then call back on the main thread.
        System.setProperty("java.vm.name", "Dalvik")
        val result = JUnitCore.runClasses(Session::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/** One run of the app, driven by commands on standard input (see the README). */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h2000dp") // a tall screen: nothing needs scrolling
class Session {
    private val app = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private var lastToast: Any? = null
    private var shown: Activity? = null
    private var logged = 0

    @Test
    @Suppress("UNCHECKED_CAST")
    fun run() {
        // The system creates the manifest's content providers when the app's process starts.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        open()
        val input = System.`in`.bufferedReader()
        while (stack.isNotEmpty()) {
            show()
            print("> ")
            val words = (input.readLine() ?: break).trim().split(" ", limit = 3)
            try {
                when (words[0]) {
                    "click" -> tap(find(words[1], words.getOrNull(2)?.toInt() ?: 1))
                    "type" -> (find(words[1], 1) as EditText).setText(words.getOrElse(2) { "" })
                    "back" -> top().onBackPressed()
                    "restart" -> {
                        stack.reversed().forEach { it.pause().stop().destroy() }
                        stack.clear()
                        open()
                    }
                    "wait" -> pump(words[1].toLong() * 1000)
                    "push" -> push(words.drop(1).joinToString(" "))
                    "log" -> ShadowLog.getLogsForTag("TAG").drop(logged).forEach { println("[log] ${it.msg}") }
                        .also { logged = ShadowLog.getLogsForTag("TAG").size }
                    "show", "" -> {}
                    "quit" -> break
                    else -> println("commands: click <id> [n] | type <id> <text> | back | wait <seconds> | restart | push <text> | log | show | quit")
                }
            } catch (e: Exception) {
                println("[host] $e")
            }
            pump(1000)
        }
    }

    private fun top() = stack.last().get()

    /** Delivers a notification message to the app's messaging service, as Google Play services would. */
    @Suppress("UNCHECKED_CAST")
    private fun push(body: String) {
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        val name = app.packageManager.queryIntentServices(event, 0).first().serviceInfo.name
        val service = Robolectric.buildService(Class.forName(name) as Class<FirebaseMessagingService>).create().get()
        val message = Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", "host-${System.nanoTime()}")
            .putExtra("from", "host").putExtra("gcm.n.e", "1").putExtra("gcm.n.body", body)
        Thread { service.handleIntent(message) }.apply { start() }.join()
    }

    /** Opens the app from the launcher, past the splash screen's two seconds. */
    private fun open() {
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        pump(2500)
    }

    /** Runs the main looper for about [millis] of real time, as the device's clock would. */
    private fun pump(millis: Long) {
        repeat((millis / 25).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            // A display's frame would draw the views, which moves scroll animations on; none draws here.
            if (stack.isNotEmpty()) roots().flatMap { views(it) }.forEach { it.computeScroll() }
            follow()
            Thread.sleep(25)
        }
    }

    /** Starts what the app asked for and ends what it finished, as the system does. */
    private fun follow() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            if (intent.component?.packageName == app.packageName) launch(intent)
            else println("[host] opens ${intent.action} ${intent.data ?: intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.getStringExtra(Intent.EXTRA_TEXT)}")
        }
        val top = stack.lastOrNull()
        stack.filter { it.get().isFinishing }.forEach { it.pause().stop().destroy(); stack.remove(it) }
        if (top != null && stack.lastOrNull() != top) stack.lastOrNull()?.restart()?.resume()
        val toast = ShadowToast.getLatestToast()
        if (toast != null && toast !== lastToast) println("[toast] ${ShadowToast.getTextOfLatestToast()}")
        lastToast = toast
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent) {
        stack.lastOrNull()?.pause()?.stop()
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        stack.add(Robolectric.buildActivity(type, intent).setup())
    }

    /** A tap lands on the view, or on the nearest ancestor that takes taps. */
    private fun tap(view: View) {
        var target = view
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
    }

    private fun roots(): List<View> =
        listOf(top().window.decorView) + ShadowDialog.getShownDialogs().filter(Dialog::isShowing).mapNotNull { it.window?.decorView }

    private fun find(name: String, n: Int): View {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        return roots().flatMap { views(it) }
            .filter { onScreen(it) && if (id != 0) it.id == id else (it as? TextView)?.text?.toString() == name }.getOrNull(n - 1)
            ?: throw IllegalArgumentException("no view $name #$n on screen")
    }

    private fun onScreen(view: View) = view.isShown && view.getGlobalVisibleRect(Rect())

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** Prints the screen: each shown text, input and tappable view, by its id. */
    private fun show() {
        if (shown !== top()) println("== ${top().javaClass.simpleName} ==")
        shown = top()
        for (view in roots().flatMap { views(it) }.filter(::onScreen)) {
            val name = if (view.id > 0) runCatching<String> { app.resources.getResourceEntryName(view.id) }.getOrDefault("-") else "-"
            when {
                view is EditText -> println("  $name [input] \"${view.text}\" (${view.hint ?: ""})")
                view is TextView && view.text.isNotEmpty() -> println("  $name: ${view.text}")
                view.isClickable && name != "-" -> println("  $name [tap]")
            }
        }
    }
}
