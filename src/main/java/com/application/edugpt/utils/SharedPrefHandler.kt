/*
 * Wraps one SharedPreferences file behind a single shared instance for reading and writing string
 * and boolean values. Every getInstance call overwrites the shared context and file name, so each
 * later read or write uses whatever the most recent getInstance call set. The file name is the
 * enum constant's name, for example "USER_DETAILS_PREF". Writes use apply, which updates memory at
 * once and writes to disk in the background.
 */
package com.application.edugpt.utils

import android.content.Context
import android.util.Log

class SharedPrefHandler private constructor() {
    /**
     * Returns null when the key is absent. Throws NullPointerException if getInstance was given a
     * null context.
     */
    fun getValue(key: String?): String? {
        return context!!.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).getString(key, null)
    }

    /**
     * Returns false when the key is absent.
     */
    fun getBooleanValue(key: String?): Boolean {
        return context!!.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).getBoolean(key, false)
    }

    /**
     * Any failure is logged and then rethrown, so callers still see it. The instance is returned
     * so calls can be chained.
     */
    fun add(key: String?, value: String?): SharedPrefHandler? {
        try {
            context!!.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).edit().putString(key, value).apply()
        } catch (e: Exception) {
            Log.e("TAG", "SharedPrefHandler: AddSharedPref: Exception: ${e.message}", e)
            throw e
        }
        return me
    }

    fun add(key: String?, value: Boolean): SharedPrefHandler? {
        try {
            context!!.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
        } catch (e: Exception) {
            Log.e("TAG", "SharedPrefHandler: AddSharedPref: Exception: ${e.message}", e)
            throw e
        }
        return me
    }

    /**
     * Removing a key that is absent changes nothing.
     */
    fun remove(key: String?): SharedPrefHandler? {
        try {
            context!!.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).edit().remove(key).apply()
        } catch (e: Exception) {
            Log.e("TAG", "SharedPrefHandler: AddSharedPref: Exception: ${e.message}", e)
            throw e
        }
        return me
    }

    /**
     * Key strings that callers pass to getValue, add and remove.
     */
    object Keys {
        const val USER_DETAILS: String = "user_details"
        const val ACCESS_TOKEN: String = "access_token"
        const val REFRESH_TOKEN: String = "refresh_token"
        const val FCM_TOKEN: String = "fcm_token"
        const val LAST_REFRESHED_TIME: String = "last_refreshed_time"
        const val PLAN_ID: String = "plan_id"
        const val PROMPT_TYPE: String = "prompt_type"
        const val RESET_EMAIL: String = "reset_email"
        const val RESET_OTP: String = "reset_otp"
    }

    /**
     * Each constant's name becomes the name of its SharedPreferences file.
     */
    enum class PrefFiles {
        USER_DETAILS_PREF
    }

    companion object {
        const val TAG = "TAG"
        private var me: SharedPrefHandler? = null
        private var context: Context? = null
        private var sharedPrefName: String? = null

        /**
         * The instance is created only on the first call. The context and file name are replaced
         * on every call, including calls with a null context.
         */
        fun getInstance(cntx: Context?, sharedPrefFileName: PrefFiles): SharedPrefHandler? {
            if (me == null) {
                me = SharedPrefHandler()
            }
            context = cntx
            sharedPrefName = sharedPrefFileName.name
            return me
        }
    }
}
