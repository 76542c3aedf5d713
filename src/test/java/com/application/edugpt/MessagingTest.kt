/*
 * Checks how the app handles Firebase Cloud Messaging tokens and messages, judged by what ends up
 * in the fcm_token preference and in log lines under the tag TAG. With no token stored, the main
 * screen's request is expected to fail, and the test checks that the failure is only logged.
 * deliver feeds broadcast intents straight to the messaging service.
 */
package com.application.edugpt

import android.content.Intent
import com.application.edugpt.notifications.MyFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog

/** Firebase Cloud Messaging as the real library joins it; Google's servers can't be reached here. */
class MessagingTest : AppTest() {

    private fun logged(text: String) = ShadowLog.getLogsForTag("TAG").any { it.msg.contains(text) }

    @Test
    fun mainAsksForTokenWithoutOneAndKeepsRunningWhenTheRequestFails() {
        val main = signedIn()
        // Without a stored token the main screen asks for one. The failed request only logs, the
        // preference stays empty and navigation still works.
        waitUntil { logged("getInstanceId failed") }
        assertEquals(null, prefs.getValue("fcm_token"))
        assertFalse(main.isFinishing)
        main.tapBar(R.id.settingFragment)
        assertEquals(R.id.settingFragment, main.destination())
    }

    @Test
    fun mainWithStoredTokenAsksForNone() {
        // A stored token is logged as it is and stays unchanged.
        prefs.add("fcm_token", "stored-token")
        signedIn()
        assertTrue(logged("FCM TOKEN -> stored-token"))
        assertEquals("stored-token", prefs.getValue("fcm_token"))
    }

    /** Hands [intent] to the service the way the library's own dispatch does, on its worker thread. */
    private fun deliver(intent: Intent) {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // join waits for the worker thread, so the preference and log checks run only after the
        // intent has been handled.
        Thread { service.handleIntent(intent) }.apply { start() }.join()
    }

    @Test
    fun newTokenIsStored() {
        // A NEW_TOKEN intent carries the token in its "token" extra, which the service saves.
        deliver(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fresh-token"))
        assertEquals("fresh-token", prefs.getValue("fcm_token"))
    }

    @Test
    fun notificationBodyIsLogged() {
        deliver(
            Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "m-1")
                .putExtra("from", "100000000000")
                .putExtra("gcm.n.e", "1")
                .putExtra("gcm.n.title", "EduGPT")
                .putExtra("gcm.n.body", "Your reply is ready")
        )
        assertTrue(logged("Message Notification Body: Your reply is ready"))
    }
}
