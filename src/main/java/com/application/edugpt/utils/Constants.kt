package com.application.edugpt.utils

import android.content.Context
import android.util.Patterns
import android.widget.Toast

import java.text.SimpleDateFormat
import java.util.TimeZone
import java.util.regex.Pattern

object Constants {

    val BASE_URL: String = System.getProperty("edugpt.baseUrl", "https://api.app.example")

    val TOS_URL: String = "http://app.example/tos.html"

    val FEEDBACK_URL: String = "http://forms.gle/exampleFeedbackForm"

    val PRIVACY_URL: String = "http://app.example/privacypolicy.html"

    val USD: String = "$"

    val INR: String = "\u20B9"

    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun getPromptType(context: Context): String? {
        return SharedPrefHandler
            .getInstance(context, SharedPrefHandler.PrefFiles.USER_DETAILS_PREF)
            ?.getValue(SharedPrefHandler.Keys.PROMPT_TYPE)
    }

    fun updatePromptType(context: Context, promptType: String) {
        SharedPrefHandler
            .getInstance(context, SharedPrefHandler.PrefFiles.USER_DETAILS_PREF)
            ?.add(SharedPrefHandler.Keys.PROMPT_TYPE, promptType)
    }

    fun clearPromptType(context: Context) {
        SharedPrefHandler
            .getInstance(context, SharedPrefHandler.PrefFiles.USER_DETAILS_PREF)
            ?.remove(SharedPrefHandler.Keys.PROMPT_TYPE)
    }

    /**
     * If no token is stored, string concatenation yields "Bearer null", not null.
     */
    fun getUserToken(context: Context): String {
        return "Bearer " + SharedPrefHandler.getInstance(context, SharedPrefHandler.PrefFiles.USER_DETAILS_PREF)?.getValue(SharedPrefHandler.Keys.ACCESS_TOKEN)
    }

    fun getPlanId(context: Context): String? {
        return SharedPrefHandler.getInstance(context, SharedPrefHandler.PrefFiles.USER_DETAILS_PREF)?.getValue(SharedPrefHandler.Keys.PLAN_ID)
    }

    fun updatePlanId(context: Context, planId: String) {
        SharedPrefHandler
            .getInstance(context, SharedPrefHandler.PrefFiles.USER_DETAILS_PREF)
            ?.add(SharedPrefHandler.Keys.PLAN_ID, planId)
    }

    /**
     * 'Z' is quoted, so it is matched as literal text; the time is read as UTC and shown in the
     * device's zone. Output looks like "01:31 AM, <MMM dd, yyyy>" in the default locale. parse
     * throws ParseException on input that doesn't match.
     */
    fun getTimeAndDate(dtStart: String): String {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        format.timeZone = TimeZone.getTimeZone("UTC")
        val date = format.parse(dtStart)

        // For the time as a string
        val timeFormat = SimpleDateFormat("hh:mm a")
        // Get the time string as "01:31 AM"
        val timeString = timeFormat.format(date)

        // For the day and date as a string
        val dateFormat = SimpleDateFormat("MMM dd, yyyy")
        // Get the desired format of day and date as a string
        val dayAndDateString = dateFormat.format(date)

        return "$timeString, $dayAndDateString"
    }

    /**
     * parse(String) ignores text after the match, so input with a trailing 'Z' or fractional
     * seconds still parses here.
     */
    fun getDate(dtStart: String): String {

        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val date = format.parse(dtStart)

        // For the day and date as a string
        val dateFormat = SimpleDateFormat("MMM dd, yyyy")
        // Get the desired format of day and date as a string
        val dayAndDateString = dateFormat.format(date)

        return dayAndDateString
    }

    /**
     * An empty string returns false.
     */
    fun checkEmailRegex(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * find() returns true if any single character matches. Only ASCII A–Z counts, so accented
     * capitals don't. The pattern is compiled on every call.
     */
    fun containsUpperCase(password: String): Boolean {
        val pattern = Pattern.compile("[A-Z]")
        val matcher = pattern.matcher(password)
        return matcher.find()
    }

    fun containsLowerCase(password: String): Boolean {
        val pattern = Pattern.compile("[a-z]")
        val matcher = pattern.matcher(password)
        return matcher.find()
    }

    fun containsNumber(password: String): Boolean {
        val pattern = Pattern.compile("[0-9]")
        val matcher = pattern.matcher(password)
        return matcher.find()
    }

    fun containsSpecialCharacter(password: String): Boolean {
        // The hyphen is last so it is literal. Space, '.', ',', ';', ':' and quotes are not
        // counted as special.
        val pattern = Pattern.compile("[!@#\$%&*()_+=|<>?{}\\[\\]~-]")
        val matcher = pattern.matcher(password)
        return matcher.find()
    }
}
