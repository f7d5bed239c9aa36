/*
 * Turns the keypad amount and the chosen payment method into the next step of a payment. Methods
 * that need no result back start their activity here and return null. Card-present methods get a
 * ProcessCardActivity intent, which the caller launches for a result.
 */
package com.zentevan.posHybrid.viewModel

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import com.zentevan.posHybrid.IntegrationApp
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.constant.PaymentMethod
import com.zentevan.posHybrid.constant.TransactionType
import com.zentevan.posHybrid.keyboard.KeyboardState
import com.zentevan.posHybrid.models.GatewayResponseModel
import com.zentevan.posHybrid.models.PaymentRequestData
import com.zentevan.posHybrid.posApi.gson
import com.zentevan.posHybrid.ui.ProcessCardActivity
import com.zentevan.posHybrid.ui.QRCodePaymentActivity
import com.zentevan.posHybrid.ui.TransQrCodeActivity
import com.zentevan.posHybrid.utils.Utils

class InputPageViewModel : ViewModel() {
    /**
     * Starts the scanner for QR_CODE and the payment QR code for FPS; for a card-present method it
     * returns the card screen's intent, with the method's gateways, for the caller to launch for its result.
     */
    fun confirm(
        context: Context,
        gatewayList: Map<PaymentMethod, List<GatewayResponseModel.Gateway>>,
        keyboardState: KeyboardState,
        type: TransactionType,
        paymentMethod: PaymentMethod,
        merchantReference: String,
    ): Intent? {
        val amount = keyboardState.inputNumber
        // An empty reference is sent as null rather than as an empty string.
        val reference = merchantReference.ifEmpty { null }
        when (paymentMethod) {
            // With no method chosen, only a toast is shown and null is returned.
            PaymentMethod.EMPTY -> Utils.toastMessage(context, context.getString(R.string.select_payment_method))
            PaymentMethod.QR_CODE -> context.startActivity(
                Intent(context, TransQrCodeActivity::class.java)
                    .putExtra("amount", amount)
                    .putExtra("merchantReference", reference),
            )
            PaymentMethod.FPS -> context.startActivity(
                Intent(context, QRCodePaymentActivity::class.java).putExtra("amount", amount),
            )
            else -> {
                // gatewayId is the code of the method's first gateway, or null when the map has
                // none for this method.
                val request = PaymentRequestData(
                    amount = amount,
                    gatewayId = gatewayList[paymentMethod]?.firstOrNull()?.code,
                    transactionType = type,
                    merchantReference = reference,
                    storeId = IntegrationApp().getStoreId(context),
                    paymentMethod = paymentMethod.type,
                )
                // The request travels as gson JSON. The gateways extra lists every code for the
                // method and skips gateways without one, so [G1, null, G2] gives [G1, G2].
                return Intent(context, ProcessCardActivity::class.java).putExtra("paymentRequestData", gson.toJson(request))
                    .putExtra("gateways", gatewayList[paymentMethod].orEmpty().mapNotNull { it.code }.toTypedArray())
            }
        }
        return null
    }
}
