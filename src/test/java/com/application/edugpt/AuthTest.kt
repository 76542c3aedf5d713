/*
 * Drives each sign-in screen through Robolectric against TestBackend. A test starts an activity,
 * types into its fields and taps its button, then waits on the main looper for a toast, a button
 * label or the next started Intent, and finally checks the stored preferences and the backend's
 * state. Accounts and codes are made directly through TestBackend.newUser, raw calls and
 * backend.codeFor, so each screen starts in a known state. Every test takes a fresh
 * TestBackend.email(), so tests sharing the one server do not reuse an account.
 */
package com.application.edugpt

import android.content.Intent
import android.os.Looper
import android.view.View
import com.application.edugpt.data.models.Auth
import com.application.edugpt.ui.MainActivity
import com.application.edugpt.ui.SplashActivity
import com.application.edugpt.ui.auth.CodeVerificationActivity
import com.application.edugpt.ui.auth.ForgotPasswordActivity
import com.application.edugpt.ui.auth.LoginActivity
import com.application.edugpt.ui.auth.NewPasswordActivity
import com.application.edugpt.ui.auth.ResetPasswordCodeVerificationActivity
import com.application.edugpt.ui.auth.SignupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The sign-in jobs, end to end against the backend stand-in. */
class AuthTest : AppTest() {

    /**
     * Gives the class name of the activity an Intent targets; it throws if the Intent has no
     * explicit component.
     */
    private fun opened(intent: Intent) = intent.component!!.className

    /**
     * Seeds the stored tokens and starts SplashActivity. It then advances the main looper by two
     * seconds of fake time, so work the splash screen posted with a delay can run, and waits for
     * the activity the splash opens.
     */
    private fun splashWith(token: String, refreshToken: String? = null): Intent {
        prefs.add("access_token", token)
        refreshToken?.let { prefs.add("refresh_token", it) }
        start(SplashActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return waitForStarted()
    }

    @Test
    fun splashWithLiveTokenOpensMain() {
        // A freshly confirmed account's access token is accepted, so the splash screen opens
        // MainActivity.
        assertEquals(MainActivity::class.java.name, opened(splashWith(TestBackend.newUser().accessToken!!)))
    }

    @Test
    fun splashWithDeadTokenClearsItAndOpensLogin() {
        // A token the backend rejects, with no refresh token stored, leads to LoginActivity, and
        // the stored token is removed.
        assertEquals(LoginActivity::class.java.name, opened(splashWith("dead")))
        assertNull(prefs.getValue("access_token"))
    }

    @Test
    fun splashRefreshesDeadTokenWithStoredRefreshToken() {
        val user = TestBackend.newUser()
        // With a rejected access token but a valid refresh token, the splash screen still opens
        // MainActivity.
        assertEquals(MainActivity::class.java.name, opened(splashWith("dead", user.refreshToken)))
        // The stored access token has been replaced by one that verifyAuth accepts with status
        // 202.
        assertEquals(202, TestBackend.call("GET", "/api/users/verifyAuth", token = prefs.getValue("access_token")).first)
    }

    @Test
    fun loginRefusesMalformedEmailThenEmptyPassword() {
        val login = start(LoginActivity::class.java)
        // A malformed email is reported in errorText1 before the password is checked.
        login.type(R.id.email, "not-an-email")
        login.tap(R.id.loginCard)
        assertEquals(login.getString(R.string.invalid_email), login.text(R.id.errorText1))
        login.type(R.id.email, "a@example.com")
        // Once the email is valid, its error is hidden and the empty password gets the
        // required-field message in errorText2.
        login.tap(R.id.loginCard)
        assertEquals(View.GONE, login.view<View>(R.id.errorText1).visibility)
        assertEquals(login.getString(R.string.required_field), login.text(R.id.errorText2))
        // The label stays "Login"; after a real send it reads "Logging in...".
        assertEquals("Login", login.text(R.id.login))
    }

    /** The login form sent for an account whose password is Secret1!x. */
    private fun loginWith(password: String): LoginActivity {
        // Registers a confirmed account with a known password first, so the outcome depends only
        // on the password typed.
        val email = TestBackend.email()
        TestBackend.newUser(email, "Secret1!x")
        val login = start(LoginActivity::class.java)
        login.type(R.id.email, email)
        login.type(R.id.password, password)
        login.tap(R.id.loginCard)
        return login
    }

    @Test
    fun loginStoresTokenAndOpensMain() {
        val login = loginWith("Secret1!x")
        // The label changes right after the tap, before the network answers.
        assertEquals("Logging in...", login.text(R.id.login))
        val next = waitForStarted()
        assertEquals(MainActivity::class.java.name, opened(next))
        // MainActivity receives the extra auth = true, and the login screen finishes itself.
        assertTrue(next.getBooleanExtra("auth", false))
        assertNotNull(prefs.getValue("access_token"))
        assertTrue(login.isFinishing)
    }

    @Test
    fun loginWithWrongPasswordShowsServerMessage() {
        // The backend's error message becomes the toast text unchanged, the label returns to
        // "Login", and no token is stored.
        val login = loginWith("Wrong1!xx")
        assertEquals("Incorrect username or password", waitForToast())
        assertEquals("Login", login.text(R.id.login))
        assertNull(prefs.getValue("access_token"))
    }

    @Test
    fun signupFormRules() {
        val signup = start(SignupActivity::class.java)
        // Fills all three fields, taps sign up and checks the message in the given error view. The
        // attempts run in order, and each one fixes the previous error so that the next rule is
        // reached.
        fun attempt(email: String, password: String, confirm: String, errorId: Int, message: String) {
            signup.type(R.id.email, email)
            signup.type(R.id.password, password)
            signup.type(R.id.confirmPassword, confirm)
            signup.tap(R.id.signupCard)
            assertEquals(message, signup.text(errorId))
        }
        attempt("", "", "", R.id.errorText1, signup.getString(R.string.required_field))
        // This message is compared with a literal, not a string resource.
        attempt("bad", "", "", R.id.errorText1, "Invalid Email id")
        attempt("a@example.com", "", "", R.id.errorText2, signup.getString(R.string.required_field))
        // Padded with spaces to 8 characters, this fails the length rule that the 8-character
        // "abcdef1!" below passes, so the spaces are not counted.
        attempt("a@example.com", " Ab1!xy ", "", R.id.errorText2, signup.getString(R.string.password_validation_length))
        attempt("a@example.com", "abcdef1!", "", R.id.errorText2, signup.getString(R.string.password_validation_upper_case))
        attempt("a@example.com", "ABCDEF1!", "", R.id.errorText2, signup.getString(R.string.password_validation_lower_case))
        // A missing digit and a missing special character produce the same message.
        attempt("a@example.com", "Abcdefg!", "", R.id.errorText2, signup.getString(R.string.password_validation_number_character))
        attempt("a@example.com", "Abcdefg1", "", R.id.errorText2, signup.getString(R.string.password_validation_number_character))
        // A password that meets every rule moves the error to the confirmation field.
        attempt("a@example.com", "Abcdef1!", "", R.id.errorText3, signup.getString(R.string.required_field))
        attempt("a@example.com", "Abcdef1!", "Abcdef1?", R.id.errorText3, "Password does not match")
        assertEquals("Sign up", signup.text(R.id.signup))
        // No failed attempt may start another activity.
        assertNull(nextStarted())
    }

    /** The sign-up form sent for [email] with the password Secret1!x. */
    private fun signupWith(email: String): SignupActivity {
        val signup = start(SignupActivity::class.java)
        signup.type(R.id.email, email)
        signup.type(R.id.password, "Secret1!x")
        signup.type(R.id.confirmPassword, "Secret1!x")
        signup.tap(R.id.signupCard)
        return signup
    }

    @Test
    fun signupSendsCodeAndOpensVerificationWithTheBody() {
        val email = TestBackend.email()
        // The email is typed with surrounding spaces, and the body passed on must hold it trimmed.
        signupWith(" $email ")
        val next = waitForStarted()
        assertEquals(CodeVerificationActivity::class.java.name, opened(next))
        val body = next.getParcelableExtra<Auth.SignUpBody>("data")!!
        assertEquals(email, body.email)
        assertEquals("Secret1!x", body.password)
        // The country is not typed on this form, so only its presence is checked.
        assertTrue(body.country.isNotEmpty())
        // The backend holds a code for the email, so the sign-up request reached it.
        assertNotNull(backend.codeFor(email))
        // Re-creating the activity, as on rotation, must not open the verification screen again; a
        // result already handled must not be delivered to the new activity.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(nextStarted())
    }

    @Test
    fun signupWithRegisteredEmailShowsServerMessage() {
        val email = TestBackend.email()
        // The account exists before the form is sent, so the backend refuses and its message
        // becomes the toast.
        TestBackend.newUser(email)
        val signup = signupWith(email)
        assertEquals("An account with the given email already exists", waitForToast())
        assertEquals("Sign up", signup.text(R.id.signup))
    }

    private fun codeScreen(email: String): CodeVerificationActivity {
        // Requests a sign-up code the way the sign-up screen would, then opens the code screen
        // with the same SignUpBody as its data extra, skipping the form.
        TestBackend.call("POST", "/api/users/sign-up", Auth.SignUpBody(email, "Secret1!x", "India"))
        val intent = Intent(app, CodeVerificationActivity::class.java)
            .putExtra("data", Auth.SignUpBody(email, "Secret1!x", "India"))
        return start(CodeVerificationActivity::class.java, intent)
    }

    private fun android.app.Activity.enterCode(code: String) {
        // Puts one character of code into each of the six boxes; boxes past the end of a shorter
        // code are set empty, so "12345" leaves codeText6 blank.
        val fields = listOf(R.id.codeText1, R.id.codeText2, R.id.codeText3, R.id.codeText4, R.id.codeText5, R.id.codeText6)
        fields.forEachIndexed { i, id -> type(id, code.getOrNull(i)?.toString() ?: "") }
    }

    @Test
    fun codeVerificationNeedsAllSixFields() {
        val screen = codeScreen(TestBackend.email())
        // With five digits the sixth box is empty, and the screen refuses before sending anything.
        screen.enterCode("12345")
        screen.tap(R.id.signupCard)
        assertEquals("All fields should be filled", waitForToast())
        assertEquals("Sign up", screen.text(R.id.signup))
    }

    @Test
    fun wrongCodeShowsMessageThenRightCodeCreatesAccountAndOpensMain() {
        val email = TestBackend.email()
        val screen = codeScreen(email)
        val code = backend.codeFor(email)
        // This wrong code always differs from the real one: it is "111111" if the issued code is
        // "000000", and "000000" otherwise.
        screen.enterCode(if (code == "000000") "111111" else "000000")
        screen.tap(R.id.signupCard)
        assertEquals("Invalid verification code provided, please try again", waitForToast())
        assertEquals("Sign up", screen.text(R.id.signup))
        screen.enterCode(code)
        screen.tap(R.id.signupCard)
        val next = waitForStarted()
        assertEquals(MainActivity::class.java.name, opened(next))
        // MainActivity is opened with FLAG_ACTIVITY_CLEAR_TASK, which drops the sign-up screens
        // from the task.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNotNull(prefs.getValue("access_token"))
        // The stored token is accepted on an authenticated path.
        assertEquals(200, TestBackend.call("GET", "/v1/history", token = prefs.getValue("access_token")).first)
    }

    @Test
    fun gatewayErrorPageFailsSignInAndSignUpLikeANetworkError() {
        val login = start(LoginActivity::class.java)
        login.type(R.id.email, TestBackend.email())
        login.type(R.id.password, "Secret1!x")
        // Sets the backend so that the next request gets a gateway error page; the login must then
        // fail with the app's own message, as it does for a network error.
        backend.failNextAtGateway()
        login.tap(R.id.loginCard)
        waitUntil { login.text(R.id.login) == "Login" }
        assertEquals("Failed to login!", ShadowToast.getTextOfLatestToast())
        backend.failNextAtGateway()
        // Sign-up and code confirmation are checked the same way, each with its own failure
        // message.
        val signup = signupWith(TestBackend.email())
        waitUntil { ShadowToast.getTextOfLatestToast() == "Failed to send verification code!" }
        assertEquals("Sign up", signup.text(R.id.signup))
        val screen = codeScreen(TestBackend.email())
        screen.enterCode("123456")
        // The failure is set after codeScreen, so it hits the confirm request and not codeScreen's
        // own sign-up call.
        backend.failNextAtGateway()
        screen.tap(R.id.signupCard)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Signup failed!" }
        assertEquals("Sign up", screen.text(R.id.signup))
    }

    @Test
    fun resendAsksForNewCode() {
        val email = TestBackend.email()
        val screen = codeScreen(email)
        val first = backend.codeFor(email)
        // The resend text changes at once; the test then waits until the backend holds a code
        // different from the first.
        screen.tap(R.id.resend)
        assertEquals("Verification code has been sent to your email", screen.text(R.id.resend))
        waitUntil { backend.codeFor(email) != first }
    }

    @Test
    fun forgotPasswordRefusesEmptyEmailAndUnknownEmail() {
        val screen = start(ForgotPasswordActivity::class.java)
        // An empty email shows errorText without sending a request.
        screen.tap(R.id.submitCard)
        assertEquals(View.VISIBLE, screen.view<View>(R.id.errorText).visibility)
        screen.type(R.id.email, TestBackend.email())
        // An email with no account gets the failure toast. The error view becomes invisible again
        // and no screen opens.
        screen.tap(R.id.submitCard)
        assertEquals("Failed to send Code!", waitForToast())
        assertEquals(View.INVISIBLE, screen.view<View>(R.id.errorText).visibility)
        assertNull(nextStarted())
    }

    @Test
    fun forgotPasswordSendsCodeStoresEmailAndOpensCodeEntry() {
        val email = TestBackend.email()
        TestBackend.newUser(email)
        val screen = start(ForgotPasswordActivity::class.java)
        screen.type(R.id.email, email)
        screen.tap(R.id.submitCard)
        assertEquals(ResetPasswordCodeVerificationActivity::class.java.name, opened(waitForStarted()))
        // The email is saved under reset_email, and the new-password screen later reads it from
        // preferences, not from the Intent.
        assertEquals(email, prefs.getValue("reset_email"))
        assertNotNull(backend.codeFor(email))
    }

    @Test
    fun resetCodeNeedsSixFieldsThenIsStoredAndNewPasswordOpens() {
        val screen = start(ResetPasswordCodeVerificationActivity::class.java)
        screen.enterCode("48291")
        screen.tap(R.id.nextCard)
        assertEquals("All fields should be filled", waitForToast())
        assertNull(nextStarted())
        screen.enterCode("482913")
        screen.tap(R.id.nextCard)
        // The code is checked right after the tap, without waiting, so this step stores reset_otp
        // and opens NewPasswordActivity without a network round trip.
        assertEquals("482913", prefs.getValue("reset_otp"))
        assertEquals(NewPasswordActivity::class.java.name, opened(nextStarted()!!))
    }

    @Test
    fun resendStaysHiddenUntilTheMinuteEnds() {
        val screen = start(ResetPasswordCodeVerificationActivity::class.java)
        assertEquals(View.GONE, screen.view<View>(R.id.resend).visibility)
        // After 50 s of fake time the resend link is still hidden and the timer shows 00:09, so
        // the countdown lasts about a minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50))
        assertEquals(View.GONE, screen.view<View>(R.id.resend).visibility)
        assertEquals("00:09 minutes", screen.text(R.id.timerText))
        // Eleven more seconds pass the end of the countdown, which shows resend and hides the
        // timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals(View.VISIBLE, screen.view<View>(R.id.resend).visibility)
        assertEquals(View.INVISIBLE, screen.view<View>(R.id.timerText).visibility)
    }

    private fun newPasswordScreen(email: String, code: String): NewPasswordActivity {
        // Stores the email and code that the earlier reset steps would have saved, then opens the
        // screen with no extras.
        prefs.add("reset_email", email)
        prefs.add("reset_otp", code)
        return start(NewPasswordActivity::class.java)
    }

    @Test
    fun newPasswordRules() {
        val screen = newPasswordScreen("a@example.com", "123456")
        fun attempt(password: String, confirm: String, errorId: Int, message: String) {
            screen.type(R.id.password, password)
            screen.type(R.id.confirmPassword, confirm)
            screen.tap(R.id.submitCard)
            assertEquals(message, screen.text(errorId))
        }
        // The rules run in the same order as on sign-up, with errorText2 for the password and
        // errorText3 for the confirmation; the 5-character "Ab1!x" fails the length rule.
        attempt("", "", R.id.errorText2, screen.getString(R.string.required_field))
        attempt("Ab1!x", "", R.id.errorText2, screen.getString(R.string.password_validation_length))
        attempt("abcdef1!", "", R.id.errorText2, screen.getString(R.string.password_validation_upper_case))
        attempt("ABCDEF1!", "", R.id.errorText2, screen.getString(R.string.password_validation_lower_case))
        attempt("Abcdefg!", "", R.id.errorText2, screen.getString(R.string.password_validation_number_character))
        attempt("Abcdef1!", "", R.id.errorText3, screen.getString(R.string.required_field))
        attempt("Abcdef1!", "Abcdef1?", R.id.errorText3, "Password does not match")
        assertEquals("Submit", screen.text(R.id.submit))
    }

    @Test
    fun newPasswordWithStoredEmailAndCodeResetsItAndOpensMain() {
        val email = TestBackend.email()
        TestBackend.newUser(email, "Secret1!x")
        // Requests the reset code directly, so codeFor returns the code the backend expects.
        TestBackend.call("POST", "/api/users/sign-in/resetPassword", Auth.ResetPasswordBody(email))
        val screen = newPasswordScreen(email, backend.codeFor(email))
        screen.type(R.id.password, "Newpass1!")
        screen.type(R.id.confirmPassword, "Newpass1!")
        screen.tap(R.id.submitCard)
        assertEquals(MainActivity::class.java.name, opened(waitForStarted()))
        assertNotNull(prefs.getValue("access_token"))
        // Signing in with the new password returns 200, so the reset reached the backend.
        assertEquals(200, TestBackend.call("POST", "/api/users/sign-in", Auth.SignInBody(email, "Newpass1!")).first)
    }

    @Test
    fun newPasswordWithWrongCodeShowsMessage() {
        val email = TestBackend.email()
        TestBackend.newUser(email)
        TestBackend.call("POST", "/api/users/sign-in/resetPassword", Auth.ResetPasswordBody(email))
        val wrong = if (backend.codeFor(email) == "000000") "111111" else "000000"
        val screen = newPasswordScreen(email, wrong)
        screen.type(R.id.password, "Newpass1!")
        screen.type(R.id.confirmPassword, "Newpass1!")
        screen.tap(R.id.submitCard)
        // On this screen the message for a wrong code carries the exception name in parentheses,
        // unlike the code screen's message for the same mismatch.
        assertEquals("Invalid verification code provided, please try again (CodeMismatchException)", waitForToast())
        assertEquals("Submit", screen.text(R.id.submit))
    }
}
