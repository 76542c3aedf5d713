/*
 * Drives the wallet's credit page and payment history in the signed-in main activity and compares
 * them with what Backend's billing routes report. Payments are made through /v1/billing/pay, the
 * same way the buy button makes them, and backend.markPaid is what turns one paid. The chosen plan
 * is kept in Constants' plan id, and one test sets that id straight to a value that has no plan.
 */
package com.application.edugpt

import android.content.Intent
import android.view.View
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.application.edugpt.data.models.Billing
import com.application.edugpt.ui.MainActivity
import com.application.edugpt.ui.fragments.CreditFragment
import com.application.edugpt.utils.Constants
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** The wallet's credit and payment-history pages against the billing stand-in. */
@Config(qualifiers = "w400dp-h2000dp")
class WalletTest : AppTest() {

    /**
     * Returns the body of a GET under /v1/billing with the signed-in token; an empty path gives
     * the payment list.
     */
    private fun billing(path: String) = TestBackend.call("GET", "/v1/billing$path", token = token).second

    /** A payment for [plan], as the buy button makes it; returns its id. */
    private fun pay(plan: Int) = Regex("/pay/(\\d+)").find(billing("/pay?plandID=$plan"))!!.groupValues[1].toInt()

    private fun wallet(main: MainActivity): MainActivity {
        main.tapBar(R.id.walletFragment)
        return main
    }

    /** The credit page's own amount (the plan rows hold views of that id too). */
    private fun MainActivity.amount() = navHost().childFragmentManager.fragments[0].childFragmentManager.fragments
        .filterIsInstance<CreditFragment>().single().amountText.text.toString()

    @Test
    fun creditShowsBalanceAndPlansAndPickingOneShowsItsPriceAndEnablesBuy() {
        val main = signedIn("What is an atom" to "QA")
        // Plan 2 gives 6000 tokens once paid. The seeded exchange used words(prompt) +
        // words(reply) of them, which is at least the four prompt words, so the remaining balance
        // lies between 1 and 5999.
        backend.markPaid(pay(2))
        val balance = Gson().fromJson(billing("/balance"), Billing.BillingBalance::class.java)
        assertTrue(balance.remainingTokens!! in 1 until 6000)
        wallet(main)
        waitUntil { main.text(R.id.pointsText) == balance.remainingTokens.toString() }
        val plans = main.rows(R.id.plansRV, 3)
        // Index 2 is plan 3, the 12000-token USD plan; index 0 is plan 1, INR 99.
        assertEquals("12000 tokens", plans[2].text(R.id.tokensText))
        plans[0].performClick()
        assertEquals("${Constants.INR} 99", main.amount())
        assertEquals("1", Constants.getPlanId(main))
        val buy = main.view<CardView>(R.id.buyCard)
        // Choosing a plan makes buy clickable and colours it color10.
        assertTrue(buy.isClickable)
        assertEquals(ContextCompat.getColor(main, R.color.color10), buy.cardBackgroundColor.defaultColor)
        plans[2].performClick()
        assertEquals("${Constants.USD} 10", main.amount())
        // The check mark moves to the row picked last and leaves the first one.
        waitUntil { main.rows(R.id.plansRV, 3)[2].findViewById<View>(R.id.check).visibility == View.VISIBLE }
        assertEquals(View.GONE, main.rows(R.id.plansRV, 3)[0].findViewById<View>(R.id.check).visibility)
    }

    @Test
    fun buyWithoutPlanAsksForOne() {
        val main = wallet(signedIn())
        main.tap(R.id.buyCard)
        assertEquals("Please select a Plan", waitForToast())
    }

    @Test
    fun buyWithPlanOpensTheReturnedUrlAndLeavesThePaymentUnpaid() {
        val main = wallet(signedIn())
        main.rows(R.id.plansRV, 3)[1].performClick()
        main.tap(R.id.buyCard)
        val intent = waitForStarted()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!.startsWith("http://127.0.0.1:${backend.port()}/pay/"))
        assertTrue(billing("").contains("\"paymentStatus\":\"UNPAID\""))
        assertEquals(ContextCompat.getColor(main, R.color.color10), main.view<CardView>(R.id.buyCard).cardBackgroundColor.defaultColor)
    }

    @Test
    fun failedPayCallSaysSomethingWentWrong() {
        val main = wallet(signedIn())
        // No plan has id 99, so Backend answers 404 Plan not found. The page shows its generic
        // toast, and buy is no longer clickable.
        Constants.updatePlanId(main, "99")
        main.tap(R.id.buyCard)
        assertEquals("Something went wrong", waitForToast())
        assertFalse(main.view<CardView>(R.id.buyCard).isClickable)
    }

    @Test
    fun creditHistoryListsThePaymentsWithDescriptionPriceAndDate() {
        val main = signedIn()
        // Payments come back oldest first, so records[1] and rows[1] are both the plan-3 payment,
        // USD 10.
        pay(1)
        pay(3)
        val records = Gson().fromJson(billing(""), Array<Billing.BillingHistoryItem>::class.java)
        val rows = wallet(main).rows(R.id.paymentsRV, 2)
        assertEquals(records[1].description, rows[1].text(R.id.descriptionText))
        assertEquals("USD 10", rows[1].text(R.id.amountText))
        // createdDate carries no zone, so it is parsed as a LocalDateTime and shown as month, day
        // and year only.
        val date = LocalDateTime.parse(records[1].createdDate).format(DateTimeFormatter.ofPattern("MMM dd, yyyy"))
        assertEquals(date, rows[1].text(R.id.dateText))
    }

    @Test
    fun failedHistoryCallSaysSomethingWentWrong() {
        val main = signedIn()
        // A dead token makes the history call fail with 401.
        prefs.add("access_token", "dead")
        wallet(main)
        assertEquals("Something went wrong", waitForToast())
    }
}
