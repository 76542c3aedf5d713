/*
 * Gathers a six-character verification code from six one-character fields and sends it, with the
 * signup details passed in from the previous screen, to the view model to finish signup. Text
 * watchers move focus forward as each field fills, and key listeners move back on delete. allGood
 * builds the code string that callSignupApi then reads, so it must run first. The signup button is
 * disabled while a request is pending and re-enabled on every failure path; on success the access
 * token is saved and MainActivity opens. The resend link asks for a new code for the same email,
 * password and country.
 */
package com.application.edugpt.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import com.application.edugpt.R
import com.application.edugpt.data.models.Auth
import com.application.edugpt.repository.AuthRepository
import com.application.edugpt.ui.MainActivity
import com.application.edugpt.ui.viewmodels.AuthViewModel
import com.application.edugpt.ui.viewmodels.AuthViewModelFactory
import com.application.edugpt.utils.Constants
import com.application.edugpt.utils.SharedPrefHandler

class CodeVerificationActivity :AppCompatActivity() {

    private val authRepository=AuthRepository()
       /**
        * The view model is built on first use through a factory that wraps the repository. The
        * observer registered in onCreate is its first use, so it is created after the views are
        * set up.
        */
       private val authViewModel: AuthViewModel by lazy{
           val factory=AuthViewModelFactory(authRepository)
           ViewModelProvider(this,factory)[AuthViewModel::class.java]
       }


    // verification code entered in the six fields
    private var code=""

    //initializing with lateinit
    private lateinit var code1:EditText
    private lateinit var code2:EditText
    private lateinit var code3:EditText
    private lateinit var code4:EditText
    private lateinit var code5:EditText
    private lateinit var code6:EditText
    private lateinit var signupBtn:CardView
    private lateinit var signupText:TextView
    private lateinit var resend:TextView
    /**
     * Assigned only in onCreate from the intent extra; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var data:Auth.SignUpBody

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code_verification)


        code1=findViewById(R.id.codeText1)
        code2=findViewById(R.id.codeText2)
        code3=findViewById(R.id.codeText3)
        code4=findViewById(R.id.codeText4)
        code5=findViewById(R.id.codeText5)
        code6=findViewById(R.id.codeText6)
        signupBtn=findViewById(R.id.signupCard)
        signupText=findViewById(R.id.signup)
        resend=findViewById(R.id.resend)


            // code input handling
            code1.addTextChangedListener(GenericTextWatcher(code1, code2, this))
            // Each watcher holds its own field and the one after it, so filling field n moves
            // focus to field n+1.
            code2.addTextChangedListener(GenericTextWatcher(code2, code3, this))
            code3.addTextChangedListener(GenericTextWatcher(code3, code4, this))
            code4.addTextChangedListener(GenericTextWatcher(code4, code5, this))
            code5.addTextChangedListener(GenericTextWatcher(code5, code6, this))
            // The last field has no next field; its watcher hides the keyboard instead of moving
            // focus.
            code6.addTextChangedListener(GenericTextWatcher(code6, null, this))

            // The first field gets no previous field; GenericKeyEvent checks for codeText1 before
            // it uses previousView, so the null is never dereferenced.
            code1.setOnKeyListener(GenericKeyEvent(code1, null))
            code2.setOnKeyListener(GenericKeyEvent(code2, code1))
            code3.setOnKeyListener(GenericKeyEvent(code3, code2))
            code4.setOnKeyListener(GenericKeyEvent(code4, code3))
            code5.setOnKeyListener(GenericKeyEvent(code5, code4))
            code6.setOnKeyListener(GenericKeyEvent(code6, code5))


        // If the extras hold no "data" parcelable, the !! throws a NullPointerException; signup
        // and resend both read data later.
        if (intent!=null) data= intent.extras?.getParcelable<Auth.SignUpBody>("data")!!


        signupBtn.setOnClickListener{
            // allGood fills code as a side effect, and callSignupApi reads that field, so this
            // order is required.
            if (allGood()) {
                //disable the signup button until response
                disableSignupButton()
                callSignupApi()
            }
        }

        // signup result
        authViewModel.signupLiveData.observe(this){
            // Any exception while handling the result is caught below, shows the generic failure
            // toast and re-enables the button.
            try {
                if (it!=null){
                    if (it.status==false) {
                        if (it.message!=null)
                            // The greedy regex removes everything from the first "(" to the last
                            // ")". For example, "Bad (a) code (b)" becomes "Bad" after the trim.
                            Constants.showToast(this,it.message?.replace("\\(.*\\)".toRegex(),"")?.trim().toString())
                        enableSignupButton()
                        return@observe
                    }
                    // If no preference handler is returned, the safe call skips saving the token,
                    // but navigation still goes ahead.
                    val pref=(SharedPrefHandler.getInstance(this,SharedPrefHandler.PrefFiles.USER_DETAILS_PREF))
                    pref?.add("access_token",it.accessToken)
                    val intent= Intent(this, MainActivity::class.java)
                    var bundle=Bundle()
                    // The "auth" flag tells MainActivity it was reached from the signup flow.
                    bundle.putBoolean("auth",true)
                    intent.putExtras(bundle)
                    // CLEAR_TASK with NEW_TASK drops the auth screens beneath MainActivity, this
                    // one included.
                    intent.flags= Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()

                }else{
                    // A null result counts as a failure, so the user can try again.
                    Constants.showToast(this,"Signup failed!")
                    enableSignupButton()
                }
            }catch (E:Exception){
                Constants.showToast(this,"Signup failed!")
                enableSignupButton()
            }
        }

        resend.setOnClickListener {
            // Only email, password and country are sent; nothing in this activity observes the
            // result of the resend.
            authViewModel.sendVerificationCode(
                Auth.SignUpBody(
                    data.email,
                    data.password,
                    data.country
                )
            )
            // Nothing shown re-enables resend, so it stays inactive for the life of this activity.
            disableResendButton()
        }


    }

    private fun disableResendButton() {
        resend.isClickable=false
        resend.text="Verification code has been sent to your email"
    }

    private fun enableSignupButton() {
        signupBtn.isClickable = true
        signupText.text="Sign up"
    }

    private fun disableSignupButton() {
        signupBtn.isClickable =false
        signupText.text="Verifying code..."
    }

    /**
     * Sends the code built by the latest successful allGood call together with the stored signup
     * details.
     */
    private fun callSignupApi() {
        authViewModel.signupUser(
            Auth.SignUpConfirmBody(
                data.email,
                data.password,
                code,
                data.country
            )
        )
    }

    // to check whether all the code fields are entered or not
    private fun allGood(): Boolean {
        // Each field must hold exactly one character. The first field that fails shows the toast
        // and returns false. For example, fields "1","2","","4","5","6" stop at the third field.
        if (code1.text.length==1) {

            if (code2.text.length==1) {

                if (code3.text.length==1) {

                    if (code4.text.length==1) {

                        if (code5.text.length==1) {

                            if (code6.text.length==1) {
                                // Six one-character fields joined in order, for example
                                // "1","2","3","4","5","6", give "123456".
                                code=StringBuilder().append(code1.text).append(code2.text).append(code3.text).append(code4.text).append(code5.text).append(code6.text).toString()


                                if (code.length!=6) {
                                    Constants.showToast(this, "All fields should be filled")
                                    return false
                                }
                                return true

                            } else {
                                Constants.showToast(this, "All fields should be filled")
                                return false


                            }

                        } else {
                            Constants.showToast(this, "All fields should be filled")
                            return false

                        }
                    } else {
                        Constants.showToast(this, "All fields should be filled")
                        return false

                    }
                } else {
                    Constants.showToast(this, "All fields should be filled")
                    return false

                }
            } else {
                Constants.showToast(this, "All fields should be filled")
                return false

            }
        }else {
            Constants.showToast(this, "All fields should be filled")
            return false

        }
    }

    // moves back to the previous code field on delete
    class GenericKeyEvent(private val currentView: EditText, private val previousView: EditText?) : View.OnKeyListener {
        /**
         * On DEL key-down in an empty field other than the first, this clears the previous field,
         * moves focus to it and consumes the event. Otherwise it returns false so the field
         * handles the key itself. A null event makes the !! throw.
         */
        override fun onKey(p0: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (event!!.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL
                && currentView.id != R.id.codeText1 && currentView.text.isEmpty()) {
                //If current is empty then previous EditText's number will also be deleted
                previousView!!.text = null
                previousView.requestFocus()
                return true
            }
            return false
        }
    }

    // moves focus to the next code field, hides the keyboard after the last one
    class GenericTextWatcher(private val currentView: View, private val nextView: View?,private val activity: CodeVerificationActivity) : TextWatcher {

        /**
         * Focus moves only when the field's text is exactly one character long; an empty or longer
         * text leaves focus where it is. nextView is dereferenced only in the branches for the
         * first five fields, which always receive a non-null next field.
         */
        override fun afterTextChanged(editable: Editable) {
            val text = editable.toString()
            when (currentView.id) {
                R.id.codeText1 -> if (text.length == 1) nextView!!.requestFocus()
                R.id.codeText2 -> if (text.length == 1) nextView!!.requestFocus()
                R.id.codeText3 -> if (text.length == 1) nextView!!.requestFocus()
                R.id.codeText4 -> if (text.length == 1) nextView!!.requestFocus()
                R.id.codeText5 -> if (text.length == 1) nextView!!.requestFocus()

                R.id.codeText6 -> if (text.length == 1) //Hide keyboard here
                    hideKeypad(currentView)
            }
    }

        /**
         * Hides the keyboard using the window token of the given view. If the system service
         * cannot be cast to InputMethodManager, nothing happens.
         */
        private fun hideKeypad(currentView: View) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(currentView.windowToken,0)
        }

        /**
         * Left empty because only afterTextChanged is used, but TextWatcher requires all three
         * methods.
         */
        override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
        }

        override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
        }
    }
}
