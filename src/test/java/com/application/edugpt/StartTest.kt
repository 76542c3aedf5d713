/*
 * Covers the two screens before sign-in: the splash that hands over to login when no token is
 * stored, and login refusing an empty email on the spot.
 */
package com.application.edugpt

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.application.edugpt.ui.SplashActivity
import com.application.edugpt.ui.auth.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StartTest : AppTest() {

    @Test
    fun splashWithoutTokenOpensLoginAfterTwoSeconds() {
        start(SplashActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(nextStarted())
        // At 1900 ms nothing has started, and 200 ms later (2100 ms in all) login has, so the
        // hand-over falls between those two times of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun loginWithEmptyEmailShowsRequiredFieldAndSendsNothing() {
        val login = start(LoginActivity::class.java)
        login.view<View>(R.id.loginCard).performClick()
        val error = login.view<TextView>(R.id.errorText1)
        assertEquals(login.getString(R.string.required_field), error.text.toString())
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals("Login", login.view<TextView>(R.id.login).text.toString())
    }
}
