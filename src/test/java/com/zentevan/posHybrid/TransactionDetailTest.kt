/*
 * Exercises the transaction detail page against the cloud: polling of a scanned-code payment, the
 * DCC, promotion and Octopus sections, refresh by button and by pull, refunds through the cloud
 * and through the card reader, who may refund, and the merchant reference dialog. Transactions
 * come from the seed data or are created during the test through CloudApi, cloudPay or the QR view
 * model, and are opened with openDetail. refund drives the refund dialog, and resetCard clears any
 * card a test chose.
 */
package com.zentevan.posHybrid

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.zentevan.posHybrid.constant.TransactionType
import com.zentevan.posHybrid.models.CardPayment
import com.zentevan.posHybrid.models.PaymentRequestData
import com.zentevan.posHybrid.posApi.gson
import com.zentevan.posHybrid.services.CloudApi
import com.zentevan.posHybrid.ui.ProcessCardActivity
import com.zentevan.posHybrid.ui.TransactionDetailActivity
import com.zentevan.posHybrid.viewModel.TransQrCodePageViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class TransactionDetailTest : AppTest() {
    @After
    fun resetCard() {
        System.clearProperty("posHybrid.card")
    }

    /**
     * Fills the refund dialog and submits it. The reason box is found by its hint together with an
     * editable field, and the submit button by the text Refund together with a click action, so
     * that only the clickable Refund node is pressed.
     */
    private fun refund(amount: String, reason: String) {
        clickTopBarMenu()
        clickText("Refund")
        typeInto("Amount", amount)
        compose.onNode(hasSetTextAction() and hasText("Enter a reason for the refund")).performTextInput(reason)
        compose.onNode(hasText("Refund") and hasClickAction()).performClick()
        compose.waitForIdle()
    }

    @Test
    fun scannedCodePaymentIsPolledUntilPaid() {
        loginWithKey()
        // Creates a pending scanned-code payment of 25 with merchant reference ORDER-7.
        val created = runBlocking { TransQrCodePageViewModel().createTransaction("25", "6212345678901234567", "s1", "ORDER-7") }.data!!
        // With requiredRefresh the page fetches again, and the cloud turns a pending scanned-code
        // payment paid from its second fetch on, so Processing is followed by Paid.
        started<TransactionDetailActivity>(
            Intent(app, TransactionDetailActivity::class.java)
                .putExtra("transactionDetailData", gson.toJson(created))
                .putExtra("requiredRefresh", true),
        )
        waitForText("Processing", substring = true)
        waitForText("Paid")
        // 25.00 is followed by a space before the currency; 234567 is the last six digits of the
        // scanned code, and Mainland China follows from the wallet type the cloud sets.
        for (field in listOf("25.00 ", created.transactionId!!, "ORDER-7", "Mainland China", "234567", "Store information", "Central Shop", "Front Desk")) {
            waitForText(field)
        }
    }

    @Test
    fun dccTransactionShowsQuote() {
        loginWithKey()
        openDetail("TXN0000003")
        for (field in listOf("26.50 ", "Dynamic currency conversion", "200.00 HKD", "1 HKD = 0.128 USD", "3.5 %")) waitForText(field)
    }

    @Test
    fun promotionAndOctopusSectionsShowWhenTheDataHasThem() {
        loginWithKey()
        val promoted = runBlocking {
            // A 100 payment on visa_master as visa_promotion gets the promotion: 100 × 10 / 100 =
            // 10.00 off, leaving 90.00.
            CloudApi.call { pay(CardPayment(PaymentRequestData("100", gatewayId = "visa_master", paymentMethod = "visa_promotion"), "visa", "4111111111111111", "chip")) }
        }.data!!
        openDetail(promoted.transactionId!!)
        for (field in listOf("90.00 ", "Card promotion", "Visa 10% off", "100.00", "10.00")) waitForText(field)
        // An Octopus charge of 12.30 on card 87654323 leaves that card a balance of 487.70, shown
        // in the Octopus section.
        openDetail(cloudPay("12.3", "octopus_payfac", "octopus", "87654323").transactionId!!)
        for (field in listOf("Octopus details", "87654323", "487.70")) waitForText(field)
    }

    @Test
    fun refreshButtonAndPullShowCloudChanges() {
        loginWithKey()
        openDetail("TXN0000001")
        // The reference of t1, the internal id of the open transaction, is changed outside the
        // page and shows only after Refresh.
        runBlocking { CloudApi.call { merchantReference("t1", CloudApi.MerchantReference("FROM-TILL-2")) } }
        clickText("Refresh")
        waitForText("FROM-TILL-2")
        runBlocking { CloudApi.call { merchantReference("t1", CloudApi.MerchantReference("FROM-TILL-3")) } }
        // A second change is picked up by pulling the content down.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        waitForText("FROM-TILL-3")
    }

    @Test
    fun partialRefundThroughCloud() {
        loginWithKey()
        openDetail("TXN0000001")
        // Refunding 40 of 100 leaves 60.00 and marks the payment partially refunded, with the
        // refund amount, reason and refunder shown.
        refund("40", "damaged")
        waitForText("Partially refunded")
        for (field in listOf("60.00 ", "40.00", "damaged", "Front Desk")) waitForText(field)
    }

    @Test
    fun sameDayPartialRefundIsRefused() {
        loginWithKey()
        // A payment made today may only be refunded in full, so the cloud refuses 10 of 50, and
        // the page shows both its own toast and the cloud's message.
        openDetail(cloudPay("50").transactionId!!)
        refund("10", "")
        waitFor { ShadowToast.getTextOfLatestToast() == "Refund failed" }
        assertTrue(ShadowToast.showedToast("Payment processed within the same day can not be partially refunded."))
    }

    @Test
    fun unionPayRefundReadsTheCardWithPinKey() {
        loginWithKey()
        val detail = openDetail("TXN0000002")
        // A UnionPay refund goes to the card reader with type REFUND, internal id t2 and gateway
        // unionpay instead of straight to the cloud.
        refund("80.00", "returned")
        val card = nextStarted()
        val request = gson.fromJson(card.getStringExtra("paymentRequestData"), PaymentRequestData::class.java)
        assertEquals(ProcessCardActivity::class.java.name, card.component?.className)
        assertEquals(listOf(TransactionType.REFUND, "t2", "unionpay"), listOf(request.transactionType, request.transactionId, request.gatewayId))
        // The card is chosen before the reader runs, and its result is handed back to the detail
        // page; the cloud accepts such a refund only with a PIN key it issued and a UnionPay card.
        System.setProperty("posHybrid.card", "unionpay:6250941006528599:chip")
        val result = resultOf(card)
        shadowOf(detail).receiveResult(card, result.resultCode, result.resultData)
        // 80.00 is the whole remaining amount, so the status becomes Refunded rather than
        // partially refunded.
        waitForText("Refunded")
    }

    @Test
    fun menuOffersRefundOnlyToThoseWhoMay() {
        // This key's user may not refund: the menu opens, as Add merchant reference shows, but has
        // no Refund.
        loginWithKey("key-kowloon-0002")
        openDetail(cloudPay("20", "unionpay_v2", "unionpay", "6250941006528599").transactionId!!)
        clickTopBarMenu()
        waitForText("Add merchant reference")
        compose.onNodeWithText("Refund").assertDoesNotExist()
    }

    @Test
    fun merchantReferenceRulesThenAddAndRemove() {
        loginWithKey()
        openDetail("TXN0000001")
        clickTopBarMenu()
        clickText("Add merchant reference")
        // The space and the ! fall outside the allowed characters.
        typeInto("Merchant reference", "bad ref!")
        clickText("Save")
        waitForText("Only letters, digits, _ - and / are allowed (1 to 40 characters).")
        // 41 characters are one over the limit.
        typeInto("Merchant reference", "A".repeat(41))
        clickText("Save")
        waitForText("At most 40 characters")
        // Surrounding spaces are trimmed before saving, so INV-42/b is stored and shown.
        typeInto("Merchant reference", " INV-42/b ")
        clickText("Save")
        waitFor { ShadowToast.getTextOfLatestToast() == "Merchant reference updated" }
        waitForText("INV-42/b")
        clickTopBarMenu()
        clickText("Edit merchant reference")
        // Remove asks first and, on OK, clears the reference, after which the page no longer shows
        // it.
        clickText("Remove")
        waitForText("Remove merchant reference?")
        clickText("OK")
        waitFor { ShadowToast.getTextOfLatestToast() == "Merchant reference removed" }
        waitFor { compose.onAllNodesWithText("INV-42/b").fetchSemanticsNodes().isEmpty() }
    }
}
