/*
 * Collects an email address for a password reset, asks the auth view model to send a verification
 * code to it, and opens the code-entry screen when the view model reports success. Every text
 * change is copied into the email field, which is then checked and sent. Before the next screen
 * starts, the email is stored in shared preferences under "reset_email". While a request is
 * pending, the submit card cannot be clicked and shows a progress label. It is restored when the
 * observed result is false or handling it throws.
 */
package com.application.edugpt.ui.auth

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import com.application.edugpt.R
import com.application.edugpt.data.models.Auth
import com.application.edugpt.repository.AuthRepository
import com.application.edugpt.ui.viewmodels.AuthViewModel
import com.application.edugpt.ui.viewmodels.AuthViewModelFactory
import com.application.edugpt.utils.Constants
import com.application.edugpt.utils.SharedPrefHandler

class ForgotPasswordActivity : AppCompatActivity() {

    private lateinit var cancel: TextView
    private lateinit var emailText: EditText
    private lateinit var submit: CardView
    private lateinit var submitText: TextView
    private lateinit var errorText: TextView

    private val authRepository = AuthRepository()

    private lateinit var authViewModel: AuthViewModel

    private var email = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        cancel = findViewById(R.id.cancel)
        emailText = findViewById(R.id.email)
        submit = findViewById(R.id.submitCard)
        submitText = findViewById(R.id.submit)
        errorText = findViewById(R.id.errorText)

        // The factory passes the activity's repository to the view model. ViewModelProvider keeps
        // the same view model across configuration changes, so the observer below reattaches to
        // it.
        val authViewModelFactory by lazy { AuthViewModelFactory(authRepository) }
        authViewModel = ViewModelProvider(this, authViewModelFactory)[AuthViewModel::class.java]

        cancel.setOnClickListener {
            onBackPressed()
        }

        emailText.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Null text becomes an empty string, so email is never null and allGood only has
                // to test for emptiness.
                email = s?.toString() ?: ""
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        submit.setOnClickListener {
            sendCode()
        }

        // The observer is tied to this activity's lifecycle. True navigates onward, while false or
        // an exception re-enables submit so the user can retry.
        authViewModel.sendResetPasswordVerificationLiveData.observe(this@ForgotPasswordActivity) { codeSent ->
            try {
                if (codeSent) {
                    goToOtpScreen()
                } else {
                    Constants.showToast(this@ForgotPasswordActivity, "Failed to send Code!")
                    enableSubmitButton()
                }
            } catch (e: Exception) {
                Constants.showToast(this, "Failed to send Code!")
                enableSubmitButton()
            }
        }
    }

    private fun goToOtpScreen() {
        // If getInstance returns null, the email is not saved, but navigation still happens.
        SharedPrefHandler.getInstance(this, SharedPrefHandler.PrefFiles.USER_DETAILS_PREF)?.add("reset_email", email)

        startActivity(Intent(this, ResetPasswordCodeVerificationActivity::class.java))
    }

    private fun enableSubmitButton() {
        submit.isClickable = true
        submitText.text = "Submit"
    }

    private fun sendCode() {
        if (allGood()) {
            // Disabling the card first stops repeated taps from sending duplicate requests while
            // one is pending.
            disableSubmitButton()
            authViewModel.sendResetPasswordVerificationCode(
                Auth.ResetPasswordBody(email)
            )
        }
    }

    private fun disableSubmitButton() {
        submit.isClickable = false
        submitText.text = "Sending Code..."
    }

    private fun allGood(): Boolean {
        // Only emptiness is checked, so text such as a single space passes.
        if (email.isEmpty()) {
            errorText.visibility = View.VISIBLE
            return false
        }

        // INVISIBLE rather than GONE keeps the error text's space in the layout, so hiding it does
        // not shift the form.
        errorText.visibility = View.INVISIBLE
        return true
    }
}
