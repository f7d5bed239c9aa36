/*
 * Checks the app's rule helpers outside any screen: how a gateway response is grouped by payment
 * method, how method, gateway and status codes map to titles, icons and colours, the
 * per-transaction done and printed flags, the amount keypad, refund amount checks, QR decoding
 * from a raw camera frame, and what two view models keep when a cloud call fails. The helpers read
 * and write through the shared app from AppTest, and only the last test logs in because it is the
 * one that talks to the cloud.
 */
package com.zentevan.posHybrid

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.zentevan.posHybrid.constant.PaymentMethod
import com.zentevan.posHybrid.keyboard.KeyboardAction
import com.zentevan.posHybrid.keyboard.KeyboardViewModel
import com.zentevan.posHybrid.managers.AppManager
import com.zentevan.posHybrid.managers.InputPageManager
import com.zentevan.posHybrid.models.GatewayResponseModel
import com.zentevan.posHybrid.models.GatewayResponseModel.Gateway
import com.zentevan.posHybrid.ui.theme.UIColor
import com.zentevan.posHybrid.viewComponents.decodeQrFrame
import com.zentevan.posHybrid.viewComponents.isValidRefundAmount
import com.zentevan.posHybrid.viewModel.QRCodeViewModel
import com.zentevan.posHybrid.viewModel.TransactionViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest : AppTest() {
    /**
     * Both Gateway arguments are the code, so the expected lists below are built from codes alone.
     */
    private fun gateway(code: String) = Gateway(code, code)

    @Test
    fun gatewaysAreGroupedByMethodWithoutUnusableOnes() {
        // Of these six gateways the expected groups leave out somebank and, while soft POS is off,
        // visa_soft_pos; the promotion on visa_master puts that gateway under VISA_PROMOTION as
        // well as under CARD.
        val response = GatewayResponseModel(
            listOf("fps", "visa_soft_pos", "unionpay", "somebank", "visa_master", "unionpay_v2").map(::gateway),
            listOf(GatewayResponseModel.Promotion("10% off", "visa_master")),
        )
        val card = listOf(gateway("visa_master"))
        // The map is turned into a list of pairs, so the order CARD, UNION_PAY, VISA_PROMOTION,
        // FPS is checked as well as the contents.
        assertEquals(
            listOf(
                PaymentMethod.CARD to card,
                PaymentMethod.UNION_PAY to listOf(gateway("unionpay"), gateway("unionpay_v2")),
                PaymentMethod.VISA_PROMOTION to card,
                PaymentMethod.FPS to listOf(gateway("fps")),
            ),
            InputPageManager.filterGatewayList(response, app).toList(),
        )
        // Once soft POS is saved as on, visa_soft_pos joins the card group ahead of visa_master.
        InputPageManager.saveSoftPos(app, true)
        assertEquals(listOf(gateway("visa_soft_pos"), gateway("visa_master")), InputPageManager.filterGatewayList(response, app)[PaymentMethod.CARD])
        // A missing response gives an empty grouping rather than an error.
        assertTrue(InputPageManager.filterGatewayList(null, app).isEmpty())
    }

    @Test
    fun paymentMethodsAndGatewaysMapToTheirLooks() {
        assertEquals(PaymentMethod.VISA_PROMOTION, AppManager.getPaymentMethod("visa_promotion"))
        // A code with no known method, such as cash, falls back to EMPTY, and an empty code gives
        // the prompt to pick a method.
        assertEquals(PaymentMethod.EMPTY, AppManager.getPaymentMethod("cash"))
        assertEquals(R.string.select_payment_method, AppManager.getPaymentMethodTitle(""))
        // unionpay_v2 shares the UnionPay icon, and an unknown code gets the EMPTY icon.
        assertEquals(PaymentMethod.UNION_PAY.iconResId, AppManager.getIconResource("unionpay_v2"))
        assertEquals(PaymentMethod.EMPTY.iconResId, AppManager.getIconResource("cash"))
        // A known gateway gets a display name, while an unknown code comes back unchanged.
        assertEquals("Octopus PayFac" to "cash", AppManager.getGatewayName("octopus_payfac") to AppManager.getGatewayName("cash"))
    }

    @Test
    fun statusLooksFollowTheStatusGroup() {
        // Each status takes the colour, title and icon of its group: paid_with_tips looks paid,
        // partial_refunded looks refunded, pre_created looks pending and an empty status looks
        // unknown.
        assertEquals(UIColor.success to R.string.transaction_status_paid, AppManager.getTransactionStatusColor("paid_with_tips") to AppManager.getTransactionStatusTitle("paid_with_tips"))
        assertEquals(UIColor.refunded to R.drawable.ic_status_refunded, AppManager.getTransactionStatusColor("partial_refunded") to AppManager.getTransactionStatusIcon("partial_refunded"))
        assertEquals(UIColor.pending to R.string.transaction_status_pending, AppManager.getTransactionStatusColor("pre_created") to AppManager.getTransactionStatusTitle("pre_created"))
        assertEquals(UIColor.unknown to R.string.transaction_status_unknown, AppManager.getTransactionStatusColor("") to AppManager.getTransactionStatusTitle(""))
    }

    @Test
    fun doneAndPrintedAreKeptPerTransaction() {
        // Done and printed are separate flags keyed by transaction id: C was never saved so it
        // reads false, and printing B leaves A unprinted.
        InputPageManager.saveTransactionsDone(app, "A")
        InputPageManager.saveTransactionsDone(app, "B")
        InputPageManager.saveTransactionsPrinted(app, "B")
        assertEquals(listOf(true, true, false), listOf("A", "B", "C").map { InputPageManager.loadIsTransactionDone(app, it) })
        assertEquals(listOf(false, true), listOf("A", "B").map { InputPageManager.loadIsTransactionPrinted(app, it) })
    }

    @Test
    fun keypadKeepsTheAmountANumber() {
        val keypad = KeyboardViewModel()
        // type sends its keys to the same keypad, so each call starts from the amount the previous
        // call left.
        fun type(vararg keys: KeyboardAction) = keys.forEach(keypad::onAction).let { keypad.state.inputNumber }
        val (dot, delete, clear) = Triple(KeyboardAction.Dot, KeyboardAction.Delete, KeyboardAction.Clear)
        // The leading 0 is replaced by the 7 instead of giving 07.
        assertEquals("7", type(KeyboardAction.Number(0), KeyboardAction.Number(7)))
        // Starting from 7, the second dot is ignored and the 9 would be a third decimal, so 7.05
        // stays.
        assertEquals("7.05", type(dot, dot, KeyboardAction.Number(0), KeyboardAction.Number(5), KeyboardAction.Number(9)))
        // Deleting walks 7.05 to 7.0, 7., 7 and then 0, and a further delete keeps 0.
        assertEquals("0", type(delete, delete, delete, delete, delete))
        // Typing 1 to 9 over 0 stops at eight digits, so the 9 is dropped.
        assertEquals("12345678", type(*"123456789".map { KeyboardAction.Number(it.digitToInt()) }.toTypedArray()))
        // A dot right after clearing gives 0. rather than a bare dot.
        assertEquals("0.", type(clear, dot))
    }

    @Test
    fun refundAmountMustBePositiveWithinTheAmount() {
        // A refund may equal the full amount, written with or without decimals, and 0.01 is
        // accepted.
        assertTrue(isValidRefundAmount("100", "100.00") && isValidRefundAmount("0.01", "100.00"))
        assertFalse(isValidRefundAmount("100.01", "100.00") || isValidRefundAmount("0", "100.00"))
        // More than two decimals and text that is not a number are refused.
        assertFalse(isValidRefundAmount("1.005", "100.00") || isValidRefundAmount("ten", "100.00"))
    }

    @Test
    fun qrCodeIsReadFromTheLuminanceOfAFrame() {
        val (width, height) = 320 to 240
        val matrix = QRCodeWriter().encode("hello", BarcodeFormat.QR_CODE, width, height)
        // The frame has NV21's size: 320 × 240 = 76800 luminance bytes followed by half as many
        // colour bytes, all set to the neutral 128.
        val frame = ByteArray(width * height * 3 / 2) { 128.toByte() }
        // Only the luminance plane carries the code, dark modules as 0 and light as 255, with the
        // matrix indexed x first.
        for (y in 0 until height) for (x in 0 until width) frame[y * width + x] = if (matrix[x, y]) 0 else 255.toByte()
        assertEquals("hello", decodeQrFrame(frame, width, height))
        // A frame of zero bytes holds no code and gives null.
        assertNull(decodeQrFrame(ByteArray(width * height * 3 / 2), width, height))
    }

    @Test
    fun viewModelsKeepWhatTheyHadWhenTheCloudRefuses() {
        loginWithKey()
        val transactions = TransactionViewModel()
        // An id the view model does not hold gives null, while the seeded TXN0000001 is found with
        // amount 100.00.
        assertNull(transactions.getTransactionData("TXN-NONE"))
        assertEquals("100.00", transactions.getTransactionData("TXN0000001")?.amount)
        // Fetching print data for an unknown id still returns TXN0000001, the transaction the view
        // model already had.
        assertEquals("TXN0000001", runBlocking { transactions.fetchPrintTransactionData("TXN-NONE") }.transactionId)
        val qrCode = QRCodeViewModel(app)
        qrCode.getCodeData()
        // getCodeData loads in the background, so the test waits until the state holds a code
        // before saving.
        waitFor { qrCode.state.value.qrCodeData != null }
        // Saving with amount -3 is refused with Invalid amount, and the state keeps the name
        // Central Shop instead of the submitted Central.
        qrCode.saveCodeData("Central", "FPS", true, "-3")
        waitFor { qrCode.state.value.msg == "Invalid amount" }
        assertEquals("Central Shop", qrCode.state.value.qrCodeData?.name)
    }
}
