/*
 * Checks receipt printing under Robolectric. It covers which copies are printed, whether each is
 * marked original or copy, automatic printing after a paid sale and the QR code receipt of a
 * SoftPOS sale. Before each test the printer writes to a temporary file named by a system
 * property, the success sound is registered and the app logs in with an API key.
 */
package com.zentevan.posHybrid

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performClick
import com.zentevan.posHybrid.managers.InputPageManager
import com.zentevan.posHybrid.models.TransactionModel
import com.zentevan.posHybrid.posApi.gson
import com.zentevan.posHybrid.ui.TransactionDetailActivity
import com.zentevan.posHybrid.viewComponents.ReceiptActivity
import devices.ReceiptPrinter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

class PrintTest : AppTest() {
    @Before
    fun printerAndSound() {
        System.setProperty("posHybrid.printerFile", File.createTempFile("printer", ".txt").path)
        val sound = DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.success}")
        // ShadowMediaPlayer needs media info for a data source before it can play it; this gives
        // the success sound 500 ms.
        ShadowMediaPlayer.addMediaInfo(sound, ShadowMediaPlayer.MediaInfo(500, 0))
        loginWithKey()
        // Runs the work the login posted to the main looper before the test starts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun resetSettings() {
        System.clearProperty("posHybrid.printerFile")
        System.clearProperty("posHybrid.playVersion")
        System.clearProperty("posHybrid.card")
    }

    // The print or receipt button: an icon without a description
    private fun clickFloatingButton() {
        compose.onNode(hasContentDescription("") and hasClickAction()).performClick()
        compose.waitForIdle()
    }

    // Prints through the options dialog and gives what the printer printed
    private fun print(option: String): String {
        clickFloatingButton()
        clickText(option)
        val receipt = nextStarted()
        assertEquals(ReceiptActivity::class.java.name, receipt.component?.className)
        started<ReceiptActivity>(receipt)
        // Empties the file after reading, so a second print in the same test starts from nothing.
        return ReceiptPrinter.output.readText().also { ReceiptPrinter.output.writeText("") }
    }

    @Test
    fun printedReceiptOfAnotherTillIsACopy() {
        // The transaction is not recorded as done here, so its merchant copy is marked as a copy
        // and carries the operator line.
        openDetail("TXN0000001")
        val printed = print("Merchant copy")
        assertTrue(printed, printed.startsWith("MERCHANT COPY\n*** COPY ***\nSALE\nTransaction: TXN0000001"))
        assertTrue(printed, "Operator: Front Desk" in printed && "CUSTOMER COPY" !in printed)
    }

    @Test
    fun firstPrintOfTransactionDoneHereIsTheOriginal() {
        // Recording the transaction as done here makes its first print original in every part
        // between separators; a later print is a copy.
        InputPageManager.saveTransactionsDone(app, "TXN0000001")
        openDetail("TXN0000001")
        assertTrue(print("Both copies").split("------------------------").all { "*** ORIGINAL ***" in it || it.isBlank() })
        assertTrue(print("Customer copy").startsWith("CUSTOMER COPY\n*** COPY ***"))
    }

    @Test
    fun paidSaleIsPrintedAutomatically() {
        val sale = cloudPay("42")
        InputPageManager.saveTransactionsDone(app, sale.transactionId!!)
        // A detail page opened with the sale's JSON and requiredPrint starts ReceiptActivity by
        // itself with printType 2. It prints both copies as originals and records the sale as
        // printed.
        started<TransactionDetailActivity>(
            Intent(app, TransactionDetailActivity::class.java)
                .putExtra("transactionDetailData", gson.toJson(sale))
                .putExtra("requiredPrint", true),
        )
        val receipt = nextStarted()
        assertEquals(2, receipt.getIntExtra("printType", -1))
        started<ReceiptActivity>(receipt)
        val printed = ReceiptPrinter.output.readText()
        assertTrue(printed, printed.startsWith("MERCHANT COPY\n*** ORIGINAL ***") && "CUSTOMER COPY\n*** ORIGINAL ***" in printed)
        assertTrue(InputPageManager.loadIsTransactionPrinted(app, sale.transactionId!!))
    }

    @Test
    fun softPosSaleReceiptOpensAsQrCode() {
        System.setProperty("posHybrid.playVersion", "true")
        System.setProperty("posHybrid.card", "mastercard:5555555555554444:tap")
        InputPageManager.saveSoftPos(app, true)
        openInput("SALE")
        enter("9.99")
        pick("Card")
        // A 9.99 card sale in the play build with SoftPOS on uses the soft POS gateway and opens
        // the detail page with the sale as JSON.
        confirmOnCard()
        val detail = nextStarted()
        val sale = gson.fromJson(detail.getStringExtra("transactionDetailData"), TransactionModel::class.java)
        assertEquals("master_soft_pos", sale.gatewayCode)
        started<TransactionDetailActivity>(detail)
        waitForText("Refresh")
        clickFloatingButton()
        // For this sale the receipt button offers the cloud's receipt URL, and Open sends a view
        // intent for it.
        val url = "${cloud.url}receipts/${sale.transactionId}"
        waitForText(url)
        clickText("Open")
        val view = nextStarted()
        assertEquals(Intent.ACTION_VIEW to url, view.action to view.dataString)
    }
}
