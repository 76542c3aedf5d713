/*
 * Lets a user set a new password at the end of a reset flow. Two fields are checked locally, then
 * the stored reset email and code are sent with the new password through AuthViewModel. Text
 * watchers copy each field into passwordTxt and confirmPasswordTxt, which allGood trims and
 * validates, and each eye icon toggles masking for its own field. Submit turns the button off
 * until the observed LiveData answers: a reply without an access token turns it back on, while a
 * reply with one stores the token and opens MainActivity in a new task.
 */
package com.application.edugpt.ui.auth

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.application.edugpt.R
import com.application.edugpt.data.models.Auth
import com.application.edugpt.repository.AuthRepository
import com.application.edugpt.ui.MainActivity
import com.application.edugpt.ui.viewmodels.AuthViewModel
import com.application.edugpt.ui.viewmodels.AuthViewModelFactory
import com.application.edugpt.utils.Constants
import com.application.edugpt.utils.SharedPrefHandler

class NewPasswordActivity : AppCompatActivity() {

    private lateinit var password: EditText
    private lateinit var confirmPassword: EditText
    private lateinit var submit: CardView
    private lateinit var submitText: TextView
    private lateinit var back: ImageView
    private lateinit var cancel: TextView
    private lateinit var passwordBackground: RelativeLayout
    private lateinit var confirmPasswordBackground: RelativeLayout
    private lateinit var errorTextPassword: TextView
    private lateinit var errorTextConfirmPassword: TextView
    private lateinit var authViewModel: AuthViewModel
    private val authRepository = AuthRepository()
    /**
     * Hold the latest text from the watchers. allGood overwrites them with trimmed copies, so the
     * trimmed password is the one submitted, even if the field still shows spaces.
     */
    private var passwordTxt = ""
    private var confirmPasswordTxt = ""
    /**
     * Both flags start false, so the first tap on an eye icon reveals that field's text.
     */
    private var showPassword = false
    private var showConfirmPassword = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_password)

        password = findViewById(R.id.password)
        confirmPassword = findViewById(R.id.confirmPassword)
        val showEye: ImageView = findViewById(R.id.showEye)
        val showEye2: ImageView = findViewById(R.id.showEye2)
        submit = findViewById(R.id.submitCard)
        submitText = findViewById(R.id.submit)
        back = findViewById(R.id.back)
        cancel = findViewById(R.id.cancel)
        passwordBackground = findViewById(R.id.passwordLayout)
        confirmPasswordBackground = findViewById(R.id.confirmPasswordLayout)
        errorTextPassword = findViewById(R.id.errorText2)
        errorTextConfirmPassword = findViewById(R.id.errorText3)
        val authViewModelFactory by lazy { AuthViewModelFactory(authRepository) }
        // ViewModelProvider scopes AuthViewModel to this activity, so after a configuration change
        // the same instance and its LiveData are returned.
        authViewModel = ViewModelProvider(this, authViewModelFactory)[AuthViewModel::class.java]


        back.setOnClickListener {   onBackPressed()    }
        cancel.setOnClickListener {  goToLogin()  }

        password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // onTextChanged receives the whole current text, so each keystroke replaces the
                // copy; a null sequence becomes an empty string, which allGood reports as a
                // required field.
                passwordTxt = p0?.toString() ?: ""
            }
            override fun afterTextChanged(p0: Editable?) {}
        })
        confirmPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                confirmPasswordTxt = p0?.toString() ?: ""
            }
            override fun afterTextChanged(p0: Editable?) {}
        })

        // Each tap flips showPassword and swaps the icon, so view_fill is shown while the text is
        // visible and view_hide_fill while it is masked.
        showEye.setOnClickListener {
            if(showPassword == false){
                showEye.setImageResource(R.drawable.view_fill)
                showPassword = true
                showPasswordUI()
            }else{
                showEye.setImageResource(R.drawable.view_hide_fill)
                showPassword = false
                hidePasswordUI()
            }
        }

        showEye2.setOnClickListener {
            if(showConfirmPassword == false){
                showEye2.setImageResource(R.drawable.view_fill)
                showConfirmPassword = true
                showConfirmPasswordUI()
            }else{
                showEye2.setImageResource(R.drawable.view_hide_fill)
                showConfirmPassword = false
                hideConfirmPasswordUI()
            }
        }



        // Email and code are read once, when the activity is created. If either is null, taps on
        // submit do nothing and show no message.
        val resetEmail = SharedPrefHandler.getInstance(this@NewPasswordActivity, SharedPrefHandler.PrefFiles.USER_DETAILS_PREF)?.getValue("reset_email")
        val resetOtp = SharedPrefHandler.getInstance(this@NewPasswordActivity, SharedPrefHandler.PrefFiles.USER_DETAILS_PREF)?.getValue("reset_otp")
        submit.setOnClickListener {
            // The && short-circuits, so allGood runs and updates the error views only when both
            // stored values exist.
            if(resetEmail != null  && resetOtp != null && allGood() == true){
                // Marking the card unclickable before the request stops repeated taps from sending
                // more requests; only the observer's failure branches make it clickable again.
                disableSubmit()
                authViewModel.confirmResetPassword(Auth.ResetPasswordConfirmBody(email = resetEmail, password = passwordTxt, confirmationCode = resetOtp))
            }
        }

        val confirmResetPasswordLiveData = authViewModel.confirmResetPasswordLiveData
        // The observer follows this activity's lifecycle; LiveData delivers a value it already
        // holds when observing starts, as well as every later one.
        confirmResetPasswordLiveData.observe(this, Observer{ response ->
            try{
                if(response != null){
                    // A reply without an access token counts as a failure: the server message is
                    // shown only when present, and the button is re-enabled either way.
                    if (response.accessToken == null) {
                        if (response.message != null) {
                            Constants.showToast(this@NewPasswordActivity, response.message.orEmpty())
                        }
                        enableSubmitButton()
                    } else {
                        // The token is saved before MainActivity starts; if getInstance returns
                        // null, the ?. skips the save but navigation still happens.
                        SharedPrefHandler.getInstance(
                            this@NewPasswordActivity,
                            SharedPrefHandler.PrefFiles.USER_DETAILS_PREF
                        )?.add("access_token", response.accessToken)
                        val intent = Intent(this@NewPasswordActivity, MainActivity::class.java)
                        val b: Bundle = Bundle()
                        // MainActivity receives "auth" set to true in its extras.
                        b.putBoolean("auth",true)
                        intent.putExtras(b)
                        // CLEAR_TASK together with NEW_TASK keeps the auth screens from sitting
                        // under MainActivity in the back stack.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        finish()
                    }
                }

                else{
                    Constants.showToast(this@NewPasswordActivity,"Failed to reset password!")
                    enableSubmitButton()
                }
            }catch(e: Exception){
                // Exceptions thrown while handling the reply, such as from preferences or starting
                // the activity, get the same toast and re-enable the button as a null reply.
                Constants.showToast(this@NewPasswordActivity,"Failed to reset password!")
                enableSubmitButton()
            }
        })



    }

    /**
     * This activity is not finished, so LoginActivity opens on top of it in the back stack.
     */
    private fun goToLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
    }

    private fun disableSubmit() {
        submit.isClickable = false
        submitText.text = "Submitting..."
    }

    /**
     * Undoes disableSubmit; it is called only from the observer's failure paths.
     */
    private fun enableSubmitButton() {
        submit.isClickable = true
        submitText.text = "Submit"
    }

    private fun hidePasswordUI() {
        password.transformationMethod = PasswordTransformationMethod.getInstance()
    }

    private fun showPasswordUI() {
        // HideReturnsTransformationMethod shows plain text, and PasswordTransformationMethod in
        // the hide functions masks it again.
        password.transformationMethod = HideReturnsTransformationMethod.getInstance()
    }
    private fun hideConfirmPasswordUI() {
        confirmPassword.transformationMethod = PasswordTransformationMethod.getInstance()
    }

    private fun showConfirmPasswordUI() {
        confirmPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
    }


    /**
     * Checks run in order and stop at the first failure, so each field shows one message at a
     * time. The confirm field is checked only after the password passes, so otherwise its old
     * error state stays on screen. Example: "abcdefg1!" has 9 characters but no upper case, so it
     * gets the upper-case message; "Abcdefg1" passes that check but has no special character, so
     * it gets the number/character message.
     */
    private  fun allGood(): Boolean {
        passwordTxt = passwordTxt.trim()
        confirmPasswordTxt = confirmPasswordTxt.trim()

        if (passwordTxt.isEmpty()) {
            val errorText = getResources().getString(R.string.required_field)
            updatePasswordError(errorText)
            return false
        } else if (passwordTxt.length < 8) {
            val errorText = getResources().getString(R.string.password_validation_length)
            updatePasswordError(errorText)
            return false
        } else if (!Constants.containsUpperCase(passwordTxt)) {
            val errorText = getResources().getString(R.string.password_validation_upper_case)
            updatePasswordError(errorText)
            return false
        } else if (!Constants.containsLowerCase(passwordTxt)) {
            val errorText = getResources().getString(R.string.password_validation_lower_case)
            updatePasswordError(errorText)
            return false
        } else if (!Constants.containsNumber(passwordTxt) || !Constants.containsSpecialCharacter(
                passwordTxt)
        ) {
            val errorText =
                getResources().getString(R.string.password_validation_number_character)
            updatePasswordError(errorText)
            return false
        }
        removePasswordError()

        if (confirmPasswordTxt.isEmpty()) {
            val errorText = getResources().getString(R.string.required_field)
            updateConfirmPasswordError(errorText)
            return false
        } else if (passwordTxt != confirmPasswordTxt) {
            val errorText = "Password does not match"
            updateConfirmPasswordError(errorText)
            return false
        }
        removeConfirmPasswordError()
        return true
    }
    /**
     * Shows the message and switches the field's container to error_background;
     * removePasswordError reverses all three changes.
     */
    private fun updatePasswordError(error: String) {
        errorTextPassword.text = error
        errorTextPassword.visibility = View.VISIBLE
        passwordBackground.background =
            ContextCompat.getDrawable(this, R.drawable.error_background)
    }

    /**
     * Same as updatePasswordError, but for the confirm field's text view and container.
     */
    private fun updateConfirmPasswordError(error: String) {
        errorTextConfirmPassword.text = error
        errorTextConfirmPassword.visibility = View.VISIBLE
        confirmPasswordBackground.background =
            ContextCompat.getDrawable(this, R.drawable.error_background)
    }

    private fun removePasswordError() {
        errorTextPassword.text = ""
        errorTextPassword.visibility = View.GONE
        passwordBackground.background =
            ContextCompat.getDrawable(this, R.drawable.input_background)
    }

    /**
     * Runs only after both fields pass, just before allGood returns true.
     */
    private fun removeConfirmPasswordError() {
        errorTextConfirmPassword.text = ""
        errorTextConfirmPassword.visibility = View.GONE
        confirmPasswordBackground.background =
            ContextCompat.getDrawable(this, R.drawable.input_background)
    }


}
