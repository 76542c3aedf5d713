/*
 * Runs the sign-up screen: text watchers copy the email and two password fields into activity
 * fields, and a tap on the sign-up card validates them in allGood before sendCode asks
 * AuthViewModel to send a verification code. The card is made unclickable while the request is
 * out, and the observer of sendVerificationLiveData makes it clickable again in every branch. On
 * success it opens CodeVerificationActivity with the same email, password and country value it
 * sent. Field errors are shown by swapping an error text and a background per field, and two eye
 * icons switch each password field between masked and plain text.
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
import com.application.edugpt.ui.viewmodels.AuthViewModel
import com.application.edugpt.ui.viewmodels.AuthViewModelFactory
import com.application.edugpt.utils.Constants
import com.hbb20.CountryCodePicker

class SignupActivity : AppCompatActivity() {

    private lateinit var emailBackground: RelativeLayout
    private lateinit var errorTextEmail: TextView

    private lateinit var passwordBackground: RelativeLayout
    private lateinit var errorTextPassword: TextView

    private lateinit var confirmPasswordBackground: RelativeLayout
    private lateinit var errorTextConfirmPassword: TextView

    /**
     * Both start false, so the first tap on either eye icon takes the reveal branch; each flag is
     * flipped together with its icon and transformation method.
     */
    private var showPassword = false
    private var showConfirmPassword = false
    private val authRepository = AuthRepository()
    private lateinit var authViewModel: AuthViewModel

    /**
     * Kept in sync by the text watchers below. allGood trims them in place, so sendCode and
     * goToCodeVerification read the trimmed values until the next keystroke overwrites them.
     */
    private var emailTxt=""
    private var passwordTxt=""
    private var confirmPasswordTxt=""
    /**
     * Holds a country name from the picker: the default country's name at start, replaced by the
     * selected name on each change.
     */
    private var countryCode=""

    private lateinit var countryCodePicker: CountryCodePicker
    private lateinit var password: EditText
    private lateinit var confirmPassword: EditText

    private lateinit var signupBtn: CardView
    private lateinit var signupText:TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)

        val context=this

        countryCodePicker=findViewById(R.id.countyCodePicker)
        countryCode=countryCodePicker.defaultCountryName
        val email=findViewById<EditText>(R.id.email)
        password=findViewById<EditText>(R.id.password)
        confirmPassword=findViewById<EditText>(R.id.confirmPassword)
        val showEye=findViewById<ImageView>(R.id.showEye)
        val showEye2=findViewById<ImageView>(R.id.showEye2)
        val loginText=findViewById<TextView>(R.id.text2)
        signupBtn=findViewById<CardView>(R.id.signupCard)
        signupText=findViewById(R.id.signup)

        emailBackground = findViewById(R.id.emailLayout)
        passwordBackground = findViewById(R.id.passwordLayout)
        confirmPasswordBackground = findViewById(R.id.confirmPasswordLayout)

        errorTextEmail = findViewById(R.id.errorText1)
        errorTextPassword = findViewById(R.id.errorText2)
        errorTextConfirmPassword = findViewById(R.id.errorText3)

        // The lazy factory is built only when ViewModelProvider reads it, and the provider uses it
        // only if no AuthViewModel exists yet for this activity, so after a rotation the earlier
        // ViewModel is reused.
        val authViewModelFactory by lazy { AuthViewModelFactory(authRepository) }
        authViewModel = ViewModelProvider(this, authViewModelFactory)[AuthViewModel::class.java]


        email.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // s is the whole current text, so this replaces the stored copy rather than
                // appending; a null falls back to an empty string, which allGood reports as a
                // required field.
                emailTxt=s?.toString() ?: ""

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        password.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    passwordTxt=s?.toString() ?: ""

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        confirmPassword.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                confirmPasswordTxt=s?.toString() ?: ""
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        countryCodePicker.setOnCountryChangeListener {
            // Without this listener countryCode would keep the default country's name even after
            // the user picks another.
            countryCode = countryCodePicker.selectedCountryName
        }

        showEye.setOnClickListener {
            // The icon, the flag and the transformation method change together, so the next tap
            // reverses all three.
            if (!showPassword) {
                showEye.setImageResource(R.drawable.view_fill)
                showPassword = true
                showPasswordUI()
            } else {
                showEye.setImageResource(R.drawable.view_hide_fill)
                showPassword = false
                hidePasswordUI()
            }
        }

        showEye2.setOnClickListener {
            if (!showConfirmPassword) {
                showEye2.setImageResource(R.drawable.view_fill)
                showConfirmPassword = true
                showConfirmPasswordUI()
            } else {
                showEye2.setImageResource(R.drawable.view_hide_fill)
                showConfirmPassword = false
                hideConfirmPasswordUI()
            }
        }

        loginText.setOnClickListener {
            goToLogin()
        }

        // Validation runs first, so nothing is sent for an invalid form and the trimmed values are
        // the ones sent; disableSignup then blocks repeat taps until the observer answers.
        signupBtn.setOnClickListener {
            if(!allGood())
                return@setOnClickListener

            disableSignup()

            sendCode()

        }

        // A null result counts as a failure. Each result is handled once, so a re-created screen
        // doesn't open the code screen or show the toast again.
        authViewModel.sendVerificationLiveData.observe(this) {  result ->
            if(result!=null) {
                // status is compared with true, so a null status takes the failure branch just as
                // false does.
                if (result.status == true) {
                    Log.d(
                        "TAG",
                        "onCreate: $result"
                    )
                    // The card is re-enabled before leaving, so on returning from the code screen
                    // the user can send again.
                    enableSignup()
                    goToCodeVerification()
                } else {
                    // A failure with a null message only re-enables the card and shows no toast.
                    result.message?.let {
                        // The greedy pattern removes everything from the first "(" to the last
                        // ")", e.g. "Email already in use (409)" becomes "Email already in use"
                        // after the trim.
                        val cleanedMessage = it.replace(Regex("\\(.*\\)"), "").trim()
                        Constants.showToast(
                            context, cleanedMessage
                        )
                    }
                    enableSignup()
                }
            }
            else{
                Constants.showToast(
                    context, "Failed to send verification code!"
                )
                enableSignup()
            }

        }

    }

    private fun goToCodeVerification() {
        val intent= Intent(this@SignupActivity, CodeVerificationActivity::class.java)
        // Auth.SignUpBody is passed as one extra under the key "data", which this putExtra call
        // needs to be Parcelable or Serializable.
        intent.putExtra("data", Auth.SignUpBody(emailTxt,passwordTxt,countryCode))
        startActivity(intent)
    }

    private fun disableSignup() {
        // Dropping clickability instead of hiding the card keeps the "Sending code..." label
        // visible while a request is pending.
        signupBtn.isClickable = false
        signupText.text="Sending code..."
    }

    private fun enableSignup() {
        signupBtn.isClickable=true
        signupText.text="Sign up"
    }

    private fun sendCode() {
        authViewModel.sendVerificationCode(Auth.SignUpBody(emailTxt,passwordTxt,countryCode))
    }

    private fun hidePasswordUI() {
        password.transformationMethod = PasswordTransformationMethod.getInstance()
    }

    private fun showPasswordUI(){
        password.transformationMethod = HideReturnsTransformationMethod.getInstance()
    }

    private fun hideConfirmPasswordUI() {
        confirmPassword.transformationMethod = PasswordTransformationMethod.getInstance()
    }

    private fun showConfirmPasswordUI(){
        confirmPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
    }

    private fun goToLogin() {
        // This activity is not finished, so it stays on the back stack beneath the login screen.
        startActivity(Intent(this@SignupActivity, LoginActivity::class.java))
    }

    /**
     * Checks email, then password, then confirmation, stopping at the first failure so only one
     * new error is shown per tap; a field's error is cleared only once it passes, and only then is
     * the next field checked. Returns true only when every check passes.
     */
    private fun allGood():Boolean{

        emailTxt=emailTxt.trim()
        passwordTxt=passwordTxt.trim()
        confirmPasswordTxt=confirmPasswordTxt.trim()

        // email checks

        if(emailTxt.isEmpty()) {
            updateEmailError(resources.getString(R.string.required_field))
            return false
        }
        if (!Constants.checkEmailRegex(emailTxt)){
            updateEmailError("Invalid Email id")
            return false
        }
        removeEmailError()

        // password checks
        if(passwordTxt.isEmpty()) {
            updatePasswordError(resources.getString(R.string.required_field))
            return false
        }
        // For example "Ab1!" has 4 characters, so it fails here before any character-class check
        // runs.
        if(passwordTxt.length<8) {
            updatePasswordError(resources.getString(R.string.password_validation_length))
            return false
        }

        if(!Constants.containsUpperCase(passwordTxt)) {
            updatePasswordError(resources.getString(R.string.password_validation_upper_case))
            return false
        }
        if(!Constants.containsLowerCase(passwordTxt)) {
            updatePasswordError(resources.getString(R.string.password_validation_lower_case))
            return false
        }
        // A missing number and a missing special character share one message, so either failing
        // shows the same error.
        if(!Constants.containsNumber(passwordTxt) || !Constants.containsSpecialCharacter(passwordTxt)) {
            updatePasswordError(resources.getString(R.string.password_validation_number_character))
            return false
        }
        removePasswordError()
            // confirm password checks
        if(confirmPasswordTxt.isEmpty()) {
            updateConfirmPasswordError(resources.getString(R.string.required_field))
            return false
        }
        // Both strings were trimmed above, so "Abcdefg1! " and "Abcdefg1!" count as matching.
        if(passwordTxt!=confirmPasswordTxt) {
            updateConfirmPasswordError("Password does not match")
            return false
        }
        removeConfirmPasswordError()

        return true
    }

    /**
     * Each update and remove pair sets the same three things for its field: message, visibility
     * and background drawable.
     */
    private fun updateEmailError(message: String){
        errorTextEmail.text=message
        errorTextEmail.visibility=View.VISIBLE
        emailBackground.background = ContextCompat.getDrawable(this, R.drawable.error_background)
    }

    private fun updatePasswordError(message: String){
        errorTextPassword.text=message
        errorTextPassword.visibility=View.VISIBLE
        passwordBackground.background = ContextCompat.getDrawable(this, R.drawable.error_background)
    }

    private fun updateConfirmPasswordError(message:String){
        errorTextConfirmPassword.text=message
        errorTextConfirmPassword.visibility=View.VISIBLE
        confirmPasswordBackground.background = ContextCompat.getDrawable(this, R.drawable.error_background)
    }

    private fun removeEmailError() {
        errorTextEmail.text=""
        // GONE rather than INVISIBLE lets the layout close the space the error text took.
        errorTextEmail.visibility = View.GONE
        emailBackground.background = ContextCompat.getDrawable(this, R.drawable.input_background)
    }

    private fun removePasswordError() {
        errorTextPassword.text=""
        errorTextPassword.visibility = View.GONE
        passwordBackground.background = ContextCompat.getDrawable(this, R.drawable.input_background)
    }

    private fun removeConfirmPasswordError() {
        errorTextConfirmPassword.text=""
        errorTextConfirmPassword.visibility = View.GONE
        confirmPasswordBackground.background = ContextCompat.getDrawable(this, R.drawable.input_background)
    }
}
