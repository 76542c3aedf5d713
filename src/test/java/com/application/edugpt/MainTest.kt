/*
 * Drives the signed-in main activity under Robolectric and checks what the user sees: the home
 * history preview and its answer dialog, the category cards, the title and bottom bar for each
 * destination, sending, refreshing and voting in chat, the full history list, the settings links
 * and sign-out. Each test starts with signedIn, whose prompt-to-type pairs come back as earlier
 * exchanges in the history assertions. It then taps views and checks views, the clipboard, started
 * intents and what the HTTP backend reports through TestBackend.call. The chosen prompt type is
 * shared through Constants, and the one test that changes the JVM default time zone restores it in
 * finally.
 */
package com.application.edugpt

import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.application.edugpt.data.models.ChatHistoryResponse
import com.application.edugpt.ui.auth.LoginActivity
import com.application.edugpt.utils.Constants
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone

/** Home, chat, history, settings and the chrome around them, signed in against the stand-in. */
@Config(qualifiers = "w400dp-h2000dp")
class MainTest : AppTest() {

    /**
     * The !! fails the test with a NullPointerException when nothing has been copied yet.
     */
    private fun clipboardText() =
        (app.getSystemService(ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun homeHidesHistoryHeaderWhenThereIsNone() {
        val main = signedIn()
        // Waits until the ten-latest history LiveData is filled, so the header is checked after
        // the history load has answered and not in the layout's starting state.
        waitUntil { main.mainViewModel.tenLatestChatsHistoryLiveData.value != null }
        assertEquals(View.GONE, main.view<View>(R.id.topLayout).visibility)
    }

    @Test
    fun homeShowsThreeNewestExchangesWhoseDialogCopiesAndShares() {
        val main = signedIn("first" to "QA", "second" to "QA", "third" to "QA", "fourth" to "QA")
        // Four exchanges are seeded and three rows are asked for, newest first, so "first" is the
        // one home leaves out.
        val rows = main.rows(R.id.historyRV, 3)
        assertEquals(listOf("fourth", "third", "second"), rows.map { it.text(R.id.user_text) })
        assertEquals(View.VISIBLE, main.view<View>(R.id.topLayout).visibility)
        rows[0].performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val answer = dialog.findViewById<TextView>(R.id.gptText).text.toString()
        assertEquals("fourth", dialog.findViewById<TextView>(R.id.userText).text.toString())
        assertEquals(rows[0].text(R.id.descriptionText), answer)
        dialog.findViewById<View>(R.id.copy).performClick()
        assertEquals(answer, clipboardText())
        dialog.findViewById<View>(R.id.shareCard).performClick()
        // Share starts a chooser, and the answer travels as EXTRA_TEXT of the intent wrapped
        // inside it under EXTRA_INTENT.
        val chooser = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(answer, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun categoryCardStoresPromptTypeAndOpensChat() {
        val main = signedIn()
        main.tap(R.id.interviewQuestions)
        // The card stores its type as the upper-case key that Backend's reply switch also uses,
        // here INTERVIEWQUESTIONS.
        assertEquals("INTERVIEWQUESTIONS", Constants.getPromptType(main))
        assertEquals(R.id.chatFragment, main.destination())
        assertEquals("CHAT", main.text(R.id.titleText))
        assertEquals(View.GONE, main.view<View>(R.id.bottomNav).visibility)
        // After recreate the title must still read CHAT, so it cannot depend only on the tap that
        // opened the chat.
        controller.recreate()
        assertEquals("CHAT", controller.get().text(R.id.titleText))
    }

    @Test
    fun seeAllOpensHistoryBackArrowReturnsHomeAndPremiumOpensWallet() {
        val main = signedIn("first" to "QA")
        main.rows(R.id.historyRV, 1)
        main.tap(R.id.seeAll)
        assertEquals(R.id.chatHistoryFragment, main.destination())
        assertEquals("HISTORY", main.text(R.id.titleText))
        main.tap(R.id.back)
        assertEquals(R.id.homeFragment, main.destination())
        assertEquals("EDUGPT", main.text(R.id.titleText))
        assertEquals(View.VISIBLE, main.view<View>(R.id.bottomNav).visibility)
        main.tap(R.id.layout2)
        assertEquals(R.id.walletFragment, main.destination())
        assertEquals("CREDIT", main.text(R.id.titleText))
        assertTrue(main.premiumClick)
    }

    @Test
    fun bottomBarAndTitleFollowTheDestination() {
        val main = signedIn()
        for ((item, title) in listOf(R.id.settingFragment to "SETTING", R.id.walletFragment to "CREDIT", R.id.homeFragment to "EDUGPT")) {
            main.tapBar(item)
            assertEquals(item, main.destination())
            assertEquals(title, main.text(R.id.titleText))
            assertEquals(View.VISIBLE, main.view<View>(R.id.bottomNav).visibility)
        }
        main.tapBar(R.id.chatFragment)
        // Opened from the bar instead of a category card, the chat runs with prompt type QA.
        assertEquals("QA", Constants.getPromptType(main))
        assertEquals("CHAT", main.text(R.id.titleText))
        assertEquals(View.GONE, main.view<View>(R.id.bottomNav).visibility)
        main.tap(R.id.back)
        assertEquals(R.id.homeFragment, main.destination())
    }

    @Test
    fun chatExamplesComeFromServerElseTheBuiltInFour() {
        // The seeded STUDYNOTES exchange becomes the study-notes example, because Backend's
        // /v1/examples/{type} lists the user's own exchanges whose prompt type matches the path.
        val main = signedIn("Photosynthesis makes sugar" to "STUDYNOTES")
        main.tap(R.id.studyNotes)
        val example = main.rows(R.id.examplesRV, 1)[0]
        assertEquals("Photosynthesis makes sugar", example.text(R.id.text))
        example.performClick()
        assertEquals("Photosynthesis makes sugar", main.text(R.id.message))
        main.tap(R.id.back)
        main.tap(R.id.tldr)
        // TL;DR has no seeded exchange of its type, so the list falls back to four examples that
        // are built in.
        assertEquals("Explain Blockchain", main.rows(R.id.examplesRV, 4)[0].text(R.id.text))
    }

    @Test
    fun sendShowsBubbleThenThinkingThenReplyWhichCopiesAndLikes() {
        val main = signedIn()
        main.tap(R.id.qa)
        main.type(R.id.message, "What is an atom")
        main.view<View>(R.id.send).performClick()
        assertEquals(View.VISIBLE, main.view<View>(R.id.loaderText).visibility)
        assertEquals("Thinking...", main.text(R.id.loaderText))
        val rows = main.rows(R.id.chatsRV, 2)
        assertEquals("What is an atom", rows[0].text(R.id.userText))
        val (_, history) = TestBackend.call("GET", "/v1/history", token = token)
        // The shown reply must match a stored response; its quotes are escaped first because
        // history comes back as JSON, where Backend's quote writes each quote as a backslash and a
        // quote.
        assertTrue(history.contains(rows[1].text(R.id.gptText).replace("\"", "\\\"")))
        assertEquals(View.GONE, main.view<View>(R.id.loaderText).visibility)
        // Once the reply is in, the loader text is read and must stay the same over four more
        // seconds of main-looper time, so nothing delayed rewrites it.
        val thinking = main.text(R.id.loaderText)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(thinking, main.text(R.id.loaderText))
        assertEquals(View.VISIBLE, main.view<View>(R.id.refreshCard).visibility)
        assertEquals("", main.text(R.id.message))
        rows[1].findViewById<View>(R.id.copy).performClick()
        assertEquals(rows[1].text(R.id.gptText), clipboardText())
        rows[1].findViewById<View>(R.id.like).performClick()
        // The test polls the QA examples until the exchange reports 1. Backend's vote sets the
        // value outright, so after the dislike it reads -1, not 0.
        waitUntil { TestBackend.call("GET", "/v1/examples/QA", token = token).second.contains("\"likeDislike\":1") }
        rows[1].findViewById<View>(R.id.dislike).performClick()
        waitUntil { TestBackend.call("GET", "/v1/examples/QA", token = token).second.contains("\"likeDislike\":-1") }
    }

    @Test
    fun refreshSendsTheLastMessageAgainAndAnEmptyMessageIsNotSent() {
        val main = signedIn()
        main.tap(R.id.qa)
        main.type(R.id.message, "   ")
        main.tap(R.id.send)
        assertEquals(View.GONE, main.view<View>(R.id.loaderText).visibility)
        main.type(R.id.message, "Define gravity")
        main.tap(R.id.send)
        main.rows(R.id.chatsRV, 2)
        main.tap(R.id.refreshCard)
        val rows = main.rows(R.id.chatsRV, 3)
        // Refresh adds a second reply without a second user bubble, giving user, reply, reply.
        assertEquals(listOf("user", "reply", "reply"), rows.map { if (it.findViewById<View>(R.id.userText) != null) "user" else "reply" })
        val (_, history) = TestBackend.call("GET", "/v1/history", token = token)
        // The server holds two exchanges with this query, so refresh really sent the last message
        // again.
        assertEquals(2, Regex("\"query\":\"Define gravity\"").findAll(history).count())
    }

    @Test
    fun serverErrorShowsItsMessageAsReply() {
        val main = signedIn()
        main.tap(R.id.qa)
        // With the stored token replaced, Backend finds no owner for it on a /v1 path and answers
        // 401 with this message, which the app shows as the reply.
        prefs.add("access_token", "dead")
        main.type(R.id.message, "Hello")
        main.tap(R.id.send)
        assertEquals("Unauthorized (NotAuthorizedException)", main.rows(R.id.chatsRV, 2)[1].text(R.id.gptText))
        // Backend's serve checks the gateway flag before dispatch, so this request gets the 502
        // HTML page whatever its token, and the app shows a busy message of its own instead.
        backend.failNextAtGateway()
        main.type(R.id.message, "Hello again")
        main.tap(R.id.send)
        assertTrue(main.rows(R.id.chatsRV, 4)[3].text(R.id.gptText).startsWith("We're experiencing high request volume"))
    }

    @Test
    fun historyListsAllExchangesNewestFirstInTheDeviceZoneAndOpensTheDialog() {
        val zone = TimeZone.getDefault()
        // The default zone is JVM-wide. Asia/Kolkata is five and a half hours ahead of UTC, so a
        // time shown in UTC fails. The finally block puts the old zone back for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        try {
            val main = signedIn("first" to "QA", "second" to "TLDR", "third" to "QA", "fourth" to "EMAIL")
            main.rows(R.id.historyRV, 3)
            main.tap(R.id.seeAll)
            val rows = main.rows(R.id.historyRV, 4)
            assertEquals(listOf("fourth", "third", "second", "first"), rows.map { it.text(R.id.user_text) })
            val history = Gson().fromJson(TestBackend.call("GET", "/v1/history", token = token).second, Array<ChatHistoryResponse>::class.java)
            // createdTime is UTC with a Z suffix. For example, 10:00Z is 15:30 in Kolkata and must
            // show as 03:30 PM before the date.
            val sent = Instant.parse(history.first { it.query == "fourth" }.createdTime).atZone(ZoneId.of("Asia/Kolkata"))
            assertEquals(DateTimeFormatter.ofPattern("hh:mm a, MMM dd, yyyy", Locale.US).format(sent), rows[0].text(R.id.timestampText))
            rows[3].performClick()
            assertEquals("first", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.userText).text.toString())
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun emptyHistorySaysFailedToLoad() {
        val main = signedIn()
        // Navigates by the action id instead of a tap, so the history page opens for a user with
        // no exchanges.
        main.navController().navigate(R.id.action_homeFragment_to_chatHistoryFragment)
        // Backend answers an empty JSON array here, not an error, and the page still toasts a load
        // failure.
        assertEquals("Failed to load Chats History!", waitForToast())
    }

    @Test
    fun settingsOpenTheirAddresses() {
        val main = signedIn()
        main.tapBar(R.id.settingFragment)
        for ((row, url) in listOf(R.id.termsOfServiceLayout to Constants.TOS_URL, R.id.privacyPolicyLayout to Constants.PRIVACY_URL, R.id.feedbackLayout to Constants.FEEDBACK_URL)) {
            main.tap(row)
            val intent = nextStarted()!!
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }
    }

    @Test
    fun signOutAsksThenLogsOutClearsTokenAndOpensLogin() {
        val main = signedIn()
        main.tapBar(R.id.settingFragment)
        main.tap(R.id.signOutLayout)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancelCard).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(token, prefs.getValue("access_token"))
        main.tap(R.id.signOutLayout)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.signoutCard).performClick()
        assertEquals(LoginActivity::class.java.name, waitForStarted().component!!.className)
        assertNull(prefs.getValue("access_token"))
        assertTrue(main.isFinishing)
        // Backend's logout removed the token from its table, and verifyAuth answers 401 for any
        // token not in it.
        assertEquals(401, TestBackend.call("GET", "/api/users/verifyAuth", token = token).first)
    }
}
