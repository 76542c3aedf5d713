/*
 * Runs the login screen: it checks the typed email and password locally, then asks AuthViewModel
 * to sign in and handles the reply through signInLiveData. Text watchers copy each field into the
 * email and password properties, and allGood reads those copies before callLoginAPI locks the
 * button and sends an Auth.SignInBody. The observer set up in onCreate has two outcomes. On
 * success it saves the access token in the user-details preferences, opens MainActivity and
 * finishes. On failure it shows a toast and unlocks the button.
 */
package com.application.edugpt.ui.auth

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.application.edugpt.R
import com.application.edugpt.data.models.Auth
import com.application.edugpt.repository.AuthRepository
import com.application.edugpt.ui.MainActivity
import com.application.edugpt.ui.viewmodels.AuthViewModel
import com.application.edugpt.ui.viewmodels.AuthViewModelFactory
import com.application.edugpt.utils.Constants
import com.application.edugpt.utils.SharedPrefHandler

class LoginActivity : AppCompatActivity() {

    /**
     * Passed into AuthViewModelFactory in onCreate, so the view model that performs the sign-in
     * works through this repository.
     */
    private val authRepository = AuthRepository()

    private lateinit var authViewModel: AuthViewModel

    private lateinit var emailText: EditText
    private lateinit var passwordText: EditText
    private lateinit var forgotPasswordText: TextView
    private lateinit var login: CardView
    private lateinit var loginText: TextView
    private lateinit var errorTextEmail: TextView
    private lateinit var errorTextPassword: TextView
    private lateinit var emailBackground: RelativeLayout
    private lateinit var passwordBackground: RelativeLayout

    /**
     * False means the password is masked; each tap on the eye icon flips it and swaps the icon and
     * the transformation method together.
     */
    private var showPassword = false

    /**
     * Copies of the field contents kept current by the text watchers; validation and the request
     * read these rather than the views.
     */
    private var email = ""
    private var password = ""

    private var fromSplash = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        emailText = findViewById(R.id.email)
        passwordText = findViewById(R.id.password)
        forgotPasswordText = findViewById(R.id.forgotPassword)
        login = findViewById(R.id.loginCard)
        loginText = findViewById(R.id.login)
        errorTextEmail = findViewById(R.id.errorText1)
        errorTextPassword = findViewById(R.id.errorText2)
        emailBackground = findViewById(R.id.emailLayout)
        passwordBackground = findViewById(R.id.passwordLayout)
        val eye = findViewById<ImageView>(R.id.showEye)

        // A factory is used so the view model can receive the repository as a constructor
        // argument.
        authViewModel =
            ViewModelProvider(this, AuthViewModelFactory(authRepository))[AuthViewModel::class.java]

        // Tapping does nothing beyond showing field errors unless allGood passes.
        login.setOnClickListener {
            callLoginAPI()
        }

        forgotPasswordText.setOnClickListener {
            goToResetPassword()
        }

        findViewById<TextView>(R.id.text2).setOnClickListener {
            goToSignUp()
        }

        eye.setOnClickListener {
            if (!showPassword) {
                eye.setImageResource(R.drawable.view_fill)
                showPassword = true
                showPasswordUI()
            } else {
                eye.setImageResource(R.drawable.view_hide_fill)
                showPassword = false
                hidePasswordUI()
            }
        }

        emailText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null sequence becomes an empty string, so email is never null and the isEmpty
                // check in allGood always applies.
                email = s?.toString() ?: ""
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        passwordText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                password = s?.toString() ?: ""
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // The activity is the lifecycle owner, so results are delivered only while this screen is
        // active.
        authViewModel.signInLiveData.observe(this) { res ->
            try {
                // Success requires a non-null, non-empty token; a reply with an empty token takes
                // the message branch instead.
                if (res != null && res.accessToken != null && res.accessToken!!.isNotEmpty()) {
                    //success
                    val pref: SharedPrefHandler? = SharedPrefHandler.getInstance(
                        this@LoginActivity,
                        SharedPrefHandler.PrefFiles.USER_DETAILS_PREF
                    )
                    // getInstance may return null, in which case no token is saved but navigation
                    // to MainActivity still happens.
                    pref?.add("access_token", res.accessToken)

                    val intent = Intent(this@LoginActivity, MainActivity::class.java)
                    val bundle = Bundle()
                    bundle.putBoolean("auth", true)
                    intent.putExtras(bundle)
                    // These flags together with finish() keep the login screen from staying behind
                    // MainActivity.
                    intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                } else if (res != null) {
                    // The greedy pattern removes everything from the first '(' to the last ')'.
                    // For example, "Wrong password (401)" becomes "Wrong password ", and trimming
                    // leaves "Wrong password". If message is null, no toast appears, but the
                    // button is still unlocked.
                    val msg = res.message?.replace(Regex("\\(.*\\)"), "")?.let {
                        Log.d("TAG", "onCreate: $it")
                        it.trim()
                    }
                    msg?.let { Constants.showToast(this@LoginActivity, it) }
                    enableLoginButton()
                } else {
                    Constants.showToast(this@LoginActivity, "Failed to login!")
                    enableLoginButton()
                }
            } catch (exception: Exception) {
                // Any exception thrown while handling the result, including during the success
                // path, ends with the generic toast and an unlocked button.
                Constants.showToast(this@LoginActivity, "Failed to login!")
                enableLoginButton()
            }
        }
    }

    private fun goToResetPassword() {
        val intent = Intent(this, ForgotPasswordActivity::class.java)
        startActivity(intent)
    }

    private fun hidePasswordUI() {
        passwordText.transformationMethod = PasswordTransformationMethod.getInstance()
    }

    private fun showPasswordUI() {
        passwordText.transformationMethod = HideReturnsTransformationMethod.getInstance()
    }

    /**
     * Called on every failure path of the observer, so a later attempt can be made.
     */
    private fun enableLoginButton() {
        login.isClickable = true
        loginText.text = "Login"
    }

    private fun disableLoginButton() {
        // Making the card unclickable blocks duplicate sign-in requests while one is pending.
        login.isClickable = false
        loginText.text = "Logging in..."
    }

    private fun goToSignUp() {
        val intent = Intent(this, SignupActivity::class.java)
        startActivity(intent)
    }

    private fun callLoginAPI() {
        if (allGood()) {
            disableLoginButton()
            // The request uses the property copies, so it sends exactly what allGood just checked.
            authViewModel.signInUser(Auth.SignInBody(email, password))
        }
    }

    /**
     * Checks run in order and stop at the first failure. An email error is cleared only after the
     * email passes both checks. The password error is left as it was whenever the email fails. For
     * example, an empty email shows the required-field message and returns false without touching
     * the password display.
     */
    private fun allGood(): Boolean {
        if (email.isEmpty()) {
            updateEmailError(resources.getString(R.string.required_field))
            return false
        }

        // The format rule lives in Constants.checkEmailRegex; a non-empty but malformed address
        // shows the invalid-email message.
        if (!Constants.checkEmailRegex(email)) {
            updateEmailError(resources.getString(R.string.invalid_email))
            return false
        }
        removeEmailError()

        if (password.isEmpty()) {
            updatePasswordError(resources.getString(R.string.required_field))
            return false
        }
        removePasswordError()

        return true
    }

    /**
     * Reverses updateEmailError by hiding the text and restoring the normal input background.
     */
    private fun removeEmailError() {
        errorTextEmail.text = ""
        errorTextEmail.visibility = View.GONE
        emailBackground.background = ContextCompat.getDrawable(this, R.drawable.input_background)
    }

    private fun removePasswordError() {
        errorTextPassword.text = ""
        errorTextPassword.visibility = View.GONE
        passwordBackground.background = ContextCompat.getDrawable(this, R.drawable.input_background)
    }

    private fun updateEmailError(error: String) {
        errorTextEmail.text = error
        errorTextEmail.visibility = View.VISIBLE
        emailBackground.background = ContextCompat.getDrawable(this, R.drawable.error_background)
    }

    /**
     * Shows the message and swaps the field's background to the error drawable;
     * removePasswordError undoes both.
     */
    private fun updatePasswordError(error: String) {
        errorTextPassword.text = error
        errorTextPassword.visibility = View.VISIBLE
        passwordBackground.background = ContextCompat.getDrawable(this, R.drawable.error_background)
    }

    //disabling back button
    override fun onBackPressed() {}
}
