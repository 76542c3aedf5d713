/*
 * Collects a reset code typed one character per field across six fields, joins it, saves it in the
 * user-details preferences under "reset_otp" and opens the new-password screen. Text watchers move
 * focus forward as each field fills and hide the keyboard after the sixth. Key listeners make
 * delete on an empty field clear the previous field and focus it. A 60-second countdown hides the
 * resend link until it ends; resend starts a new countdown, and onDestroy cancels the running one.
 */
package com.application.edugpt.ui.auth

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.application.edugpt.R
import com.application.edugpt.utils.Constants
import com.application.edugpt.utils.SharedPrefHandler

class ResetPasswordCodeVerificationActivity : AppCompatActivity() {
    private lateinit var code1: EditText
    private lateinit var code2: EditText
    private lateinit var code3: EditText
    private lateinit var code4: EditText
    private lateinit var code5: EditText
    private lateinit var code6: EditText

    private lateinit var resend: TextView
    private lateinit var timer: TextView

    private lateinit var nextCard: CardView
    private lateinit var back: ImageView
    private var email = ""
    /**
     * Set only by allGood, and only once all six fields hold one character each; nextCard saves
     * this value before leaving the screen.
     */
    private var code: String = ""
    /**
     * Holds the most recent countdown so onDestroy can cancel it. Resend is only visible after
     * onFinish, so each new timer replaces one that has already finished.
     */
    private var countDownTimer: CountDownTimer? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password_code_verification)

        code1 = findViewById(R.id.codeText1)
        code2 = findViewById(R.id.codeText2)
        code3 = findViewById(R.id.codeText3)
        code4 = findViewById(R.id.codeText4)
        code5 = findViewById(R.id.codeText5)
        code6 = findViewById(R.id.codeText6)

        nextCard = findViewById(R.id.nextCard)
        resend = findViewById(R.id.resend)
        timer = findViewById(R.id.timerText)

        back = findViewById(R.id.back)

        val b: Bundle? = intent?.extras
        b?.let {
            // With no extras, or no "reset-email" key, email stays an empty string.
            email = b.getString("reset-email", "")
        }

        back.setOnClickListener {
            onBackPressed()
        }

        // OTP fields: move focus forward on input, back on delete
        code1.addTextChangedListener(GenericTextWatcher(code1, code2, this))
        code2.addTextChangedListener(GenericTextWatcher(code2, code3, this))
        code3.addTextChangedListener(GenericTextWatcher(code3, code4, this))
        code4.addTextChangedListener(GenericTextWatcher(code4, code5, this))
        code5.addTextChangedListener(GenericTextWatcher(code5, code6, this))
        code6.addTextChangedListener(GenericTextWatcher(code6, null, this))

        // Only code1 is given a null previous field; GenericKeyEvent skips codeText1 by id, so the
        // non-null assertion there is never reached for it.
        code1.setOnKeyListener(GenericKeyEvent(code1, null))
        code2.setOnKeyListener(GenericKeyEvent(code2, code1))
        code3.setOnKeyListener(GenericKeyEvent(code3, code2))
        code4.setOnKeyListener(GenericKeyEvent(code4, code3))
        code5.setOnKeyListener(GenericKeyEvent(code5, code4))
        code6.setOnKeyListener(GenericKeyEvent(code6, code5))

        nextCard.setOnClickListener {
            if (allGood()) {
                val sessionManager : SharedPrefHandler? = SharedPrefHandler.getInstance(this, SharedPrefHandler.PrefFiles.USER_DETAILS_PREF)
                // If getInstance returns null, nothing is saved, but the next line still opens the
                // password screen.
                sessionManager?.add("reset_otp", code)
                goToPassword()
            }
        }
        resend.setOnClickListener {
            startTimer()
        }

        startTimer()
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    private fun goToPassword() {
        val intent = Intent(this, NewPasswordActivity::class.java)
        startActivity(intent)
    }

    private fun startTimer() {
        // Resend stays hidden while counting, so the user cannot start a second countdown over a
        // running one.
        resend.visibility = View.GONE
        timer.visibility = View.VISIBLE
        val totalMilli : Long= 60000
        val interval : Long= 1000
        countDownTimer = object : CountDownTimer(totalMilli, interval) {
            override fun onTick(millisUntilFinished: Long) {
                // The first branch shows the full minute. Below ten seconds, a zero is padded in:
                // 7000 ms gives "00:07 minutes". Otherwise 45000 ms gives "00:45 minutes". Integer
                // division truncates, so 9999 ms shows "00:09".
                if (millisUntilFinished == totalMilli) {
                    timer.text = "1:00 minutes"
                }
                else if (millisUntilFinished < 10000) {
                    timer.text = "00:0"+millisUntilFinished/1000+" minutes"
                }
                else {
                    timer.text = "00:"+millisUntilFinished/1000+" minutes"
                }
            }

            override fun onFinish() {
                // INVISIBLE keeps the timer's layout space, unlike the GONE used for resend at the
                // start.
                timer.visibility = View.INVISIBLE
                resend.visibility = View.VISIBLE
            }

        }.start()
    }

    /**
     * Checks the fields in order and stops at the first one whose length is not exactly 1. It
     * shows the same toast once and returns false. Only when all six pass does it build code and
     * return true.
     */
    private fun allGood() : Boolean {
        if (code1.text.length == 1) {
            if (code2.text.length == 1) {
                if (code3.text.length == 1) {
                    if (code4.text.length == 1) {
                        if (code5.text.length == 1) {
                            if (code6.text.length == 1) {
                                code =  code1.text.toString() + code2.text.toString() + code3.text.toString() + code4.text.toString() + code5.text.toString() + code6.text.toString()
                                if (code.length != 6) {
                                    Constants.showToast(this, "All fields should be filled")
                                }
                                else {
                                    return true
                                }
                            }

                            else {
                                Constants.showToast(this, "All fields should be filled")
                            }
                        }
                        else {
                            Constants.showToast(this, "All fields should be filled")
                        }
                    }
                    else {
                        Constants.showToast(this, "All fields should be filled")
                    }
                }
                else {
                    Constants.showToast(this, "All fields should be filled")
                }
            }
            else {
                Constants.showToast(this, "All fields should be filled")
            }
        }
        else {
            Constants.showToast(this, "All fields should be filled")
        }
        return false
    }

    class GenericKeyEvent(
        private val currentView: EditText,
        private val previousView: EditText?
    ) : View.OnKeyListener {
        override fun onKey(p0: View?, keyCode: Int, event: KeyEvent): Boolean {
            // Consumes delete only on key-down, on an empty field that is not the first. It then
            // clears the previous field and moves focus there. In every other case it returns
            // false, so the EditText handles the key normally and deletes its own character.
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL
                && currentView.id != R.id.codeText1 &&
                currentView.text.isEmpty()) {
                //If current is empty then previous EditText's number will also be deleted
                previousView!!.text = null
                previousView.requestFocus()
                return true
            }
            return false
        }
    }

    class GenericTextWatcher(private val currentView: View,
                             private val nextView: View?,
                             private val activity: ResetPasswordCodeVerificationActivity
    ) : TextWatcher {

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        /**
         * Focus moves only when a field reaches exactly one character. Clearing a field or pasting
         * several characters leaves focus where it is. Fields 1 to 5 are wired with a non-null
         * next field, which the non-null assertions rely on. The sixth field hides the keyboard
         * instead of moving focus.
         */
        override fun afterTextChanged(editable: Editable) {
            val text = editable.toString()
            when (currentView.id) {
                R.id.codeText1 -> if (text.length == 1) nextView!!.requestFocus()
                R.id.codeText2 -> if (text.length == 1) nextView!!.requestFocus()
                R.id.codeText3 -> if (text.length == 1) nextView!!.requestFocus()
                R.id.codeText4 -> if (text.length == 1) nextView!!.requestFocus()
                R.id.codeText5 -> if (text.length == 1) nextView!!.requestFocus()
                R.id.codeText6 -> if (text.length == 1) hideKeypad(currentView)
            }
        }

        private fun hideKeypad(view: View) {
            // The safe cast gives null if the service is not an InputMethodManager, and then the
            // keyboard is simply left open.
            val imm = activity.getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
