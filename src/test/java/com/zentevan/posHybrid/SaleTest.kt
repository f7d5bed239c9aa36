/*
 * Drives the sale and pre-authorization flows through the input page in Compose under Robolectric
 * and checks which activity each outcome starts and what its intent carries. Every test logs in
 * with an API key first. The card presented to the reader is picked with the posHybrid.card system
 * property, written as brand, number and entry mode separated by colons, and cleared after each
 * test. The QR flows rely on the ScanningCamera shadow so a test can hand the scanner a frame.
 */
package com.zentevan.posHybrid

import android.app.Activity
import androidx.compose.ui.test.onNodeWithText
import com.zentevan.posHybrid.managers.InputPageManager
import com.zentevan.posHybrid.models.TransactionModel
import com.zentevan.posHybrid.posApi.gson
import com.zentevan.posHybrid.ui.AuthDetailActivity
import com.zentevan.posHybrid.ui.ProcessCardActivity
import com.zentevan.posHybrid.ui.QRCodePaymentActivity
import com.zentevan.posHybrid.ui.TransQrCodeActivity
import com.zentevan.posHybrid.ui.TransactionDetailActivity
import com.zentevan.posHybrid.ui.UIModeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Installs ScanningCamera in place of Robolectric's camera shadow for every test in this class.
 */
@Config(shadows = [ScanningCamera::class])
class SaleTest : AppTest() {
    @Before
    fun logIn() {
        loginWithKey()
        InputPageManager.saveLoginMethodSP(app, "loginMethodApiKey")
    }

    @After
    fun resetCard() {
        // Without this a card set by one test would stay in place for the next.
        System.clearProperty("posHybrid.card")
    }

    @Test
    fun cardSaleWithMerchantReferenceOpensDetail() {
        openInput("SALE")
        // Typed as 12.5, the amount reaches the transaction as 12.50.
        enter("12.5")
        pick("Card")
        clickTopBarMenu()
        clickText("Add merchant reference")
        typeInto("Merchant reference", "INV-1")
        clickText("Save")
        // The reference shows on the input page before the card is read.
        waitForText("ref: INV-1")
        assertEquals(Activity.RESULT_OK, confirmOnCard().resultCode)
        val detail = nextStarted()
        assertEquals(TransactionDetailActivity::class.java.name, detail.component?.className)
        // The detail page is asked both to print and to refresh the sale it is given.
        assertTrue(detail.getBooleanExtra("requiredPrint", false))
        assertTrue(detail.getBooleanExtra("requiredRefresh", false))
        val sale = gson.fromJson(detail.getStringExtra("transactionDetailData"), TransactionModel::class.java)
        assertEquals("12.50" to "INV-1", sale.amount to sale.merchantReference)
        assertEquals("paid", sale.status)
        // The sale is also recorded as done under its transaction id.
        assertTrue(InputPageManager.loadIsTransactionDone(app, sale.transactionId!!))
    }

    @Test
    fun amountRulesGateConfirm() {
        openInput("SALE")
        pick("Octopus (PayFac)")
        // With Octopus, 0.4 is refused: Confirm starts nothing.
        enter("0.4")
        clickText("Confirm")
        assertNull(shadowOf(app).peekNextStartedActivity())
        // The entry C1.55 is refused too; after one ⌫ the amount is accepted and the card reader
        // opens.
        enter("C1.55")
        clickText("Confirm")
        assertNull(shadowOf(app).peekNextStartedActivity())
        enter("⌫")
        clickText("Confirm")
        assertEquals(ProcessCardActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun preAuthorizationOnCardOpensAuthDetail() {
        openInput("AUTH")
        waitForText("Card")
        clickText("Card")
        // Pre-authorization offers neither QR code nor FPS.
        compose.onNodeWithText("QR code").assertDoesNotExist()
        compose.onNodeWithText("FPS").assertDoesNotExist()
        enter("5")
        confirmOnCard()
        val detail = nextStarted()
        assertEquals(AuthDetailActivity::class.java.name, detail.component?.className)
        // The pre-authorization comes back authorized, not paid.
        assertEquals("authorized", gson.fromJson(detail.getStringExtra("authDetailData"), TransactionModel::class.java).status)
    }

    @Test
    fun swipedPreAuthorizationKeepsPageBehindError() {
        // With a swiped Visa card, the error names the swipe and the input page stays open behind
        // it.
        System.setProperty("posHybrid.card", "visa:4111111111111111:swipe")
        openInput("AUTH")
        enter("5")
        confirmOnCard()
        waitForText("Error")
        compose.onNodeWithText("Swiped cards can't be used for pre-authorization").assertExists()
        input.onActivity { assertTrue(!it.isFinishing) }
    }

    @Test
    fun cardTheGatewayRefusesReturnsHome() {
        // A UnionPay card presented for the Card method is turned away with a toast, and
        // UIModeActivity is started.
        System.setProperty("posHybrid.card", "unionpay:6250941006528599:chip")
        openInput("SALE")
        enter("8")
        pick("Card")
        confirmOnCard()
        assertEquals("This card is not accepted by the selected payment method", ShadowToast.getTextOfLatestToast())
        assertEquals(UIModeActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun declinedCardShowsItsTransaction() {
        // This number differs from 4111111111111111 only in its last digit, so it fails the Luhn
        // check; the decline still opens the transaction and shows its reason.
        System.setProperty("posHybrid.card", "visa:4111111111111112:chip")
        openInput("SALE")
        enter("8")
        pick("Card")
        confirmOnCard()
        val detail = nextStarted()
        assertEquals(TransactionDetailActivity::class.java.name, detail.component?.className)
        started<TransactionDetailActivity>(detail)
        waitForText("Declined: invalid card number")
    }

    /**
     * Goes from the input page to the scan page with an amount of 20, waits until the page has
     * registered a preview callback, then shows it a frame holding code; the page is returned for
     * further checks.
     */
    private fun scanOnQrPage(code: String): TransQrCodeActivity {
        openInput("SALE")
        enter("20")
        pick("QR code")
        clickText("Confirm")
        val scan = nextStarted()
        assertEquals(TransQrCodeActivity::class.java.name, scan.component?.className)
        // The amount is passed as typed, 20, not as 20.00.
        assertEquals("20", scan.getStringExtra("amount"))
        val page = started<TransQrCodeActivity>(scan)
        waitFor { ScanningCamera.current != null }
        ScanningCamera.current!!.show(code)
        return page
    }

    @Test
    fun customerCodeCreatesTransaction() {
        // A 19-digit code starting with 62 is accepted as a customer code, and the created
        // transaction is pending.
        scanOnQrPage("6212345678901234567")
        waitForText("Confirm payment amount: 20.0")
        clickText("OK")
        val detail = nextStarted()
        assertEquals(TransactionDetailActivity::class.java.name, detail.component?.className)
        val created = gson.fromJson(detail.getStringExtra("transactionDetailData"), TransactionModel::class.java)
        assertEquals("pending" to "unionpay_customer_presented_code", created.status to created.gatewayCode)
    }

    @Test
    fun refusedCodeToastsAndClosesPage() {
        // 12345 is not a customer code, so after confirming, the cloud's refusal shows as a toast
        // and the scan page finishes.
        val page = scanOnQrPage("12345")
        waitForText("OK")
        clickText("OK")
        waitFor { ShadowToast.getTextOfLatestToast() == "Invalid payment code" }
        waitFor { page.isFinishing }
    }

    @Test
    fun fpsOpensPaymentCodeForAmount() {
        openInput("SALE")
        enter("30")
        pick("FPS")
        clickText("Confirm")
        val qr = nextStarted()
        // FPS opens the payment code page with the amount as typed, which the page shows as 30.00.
        assertEquals(QRCodePaymentActivity::class.java.name to "30", qr.component?.className to qr.getStringExtra("amount"))
        started<QRCodePaymentActivity>(qr)
        waitForText("30.00")
    }
}
