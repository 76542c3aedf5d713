/*
 * Handles Firebase Cloud Messaging callbacks. Incoming messages are only logged, and the parent
 * onMessageReceived runs after the logging. Each new registration token is written under the key
 * fcm_token in the user-details preferences, and if SharedPrefHandler.getInstance yields null, the
 * token is not stored.
 */
package com.application.edugpt.notifications

import android.util.Log

import com.application.edugpt.utils.SharedPrefHandler
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {
    private val TAG = "TAG"
    override fun onMessageReceived(message: RemoteMessage) {
        Log.d(TAG, "From: ${message.from}")

        // Check if message contains a notification payload.
        message.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body}")
        }
        super.onMessageReceived(message)
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")

        sendRegistrationToServer(token)
    }
    private fun sendRegistrationToServer(token: String) {
        Log.d(TAG, "sendRegistrationTokenToServer($token)")
        val userDetails = SharedPrefHandler.getInstance(this, SharedPrefHandler.PrefFiles.USER_DETAILS_PREF)
        userDetails?.add("fcm_token", token)
    }
}
