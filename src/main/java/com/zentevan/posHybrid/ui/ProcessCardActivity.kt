/*
 * Runs the card step of a payment or refund. The screen asks for a card while a coroutine, started
 * on first composition, reads the card, checks its brand against the requested gateway and, on the
 * Play build, may switch to a SoftPOS gateway. It then sends the payment to the cloud, sets a
 * result and finishes. A failed check returns an errorType; a failed cloud call returns the
 * cloud's message and any transaction id instead.
 */
package com.zentevan.posHybrid.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.constant.Gateway
import com.zentevan.posHybrid.constant.PaymentMethod
import com.zentevan.posHybrid.constant.TransactionType
import com.zentevan.posHybrid.managers.AppManager
import com.zentevan.posHybrid.managers.InputPageManager
import com.zentevan.posHybrid.models.CardPayment
import com.zentevan.posHybrid.models.PaymentRequestData
import com.zentevan.posHybrid.posApi.gson
import com.zentevan.posHybrid.services.CloudApi
import com.zentevan.posHybrid.ui.theme.FontSize
import com.zentevan.posHybrid.uiServices.services.Error
import devices.CardReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads a card and pays, or for REFUND refunds with the PIN key, the "paymentRequestData" request.
 * It returns RESULT_OK with "result", the transaction, or RESULT_CANCELED with "error", "message",
 * "errorType" (an Error's simple name) and, where the cloud made a transaction, "transactionId".
 */
class ProcessCardActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = gson.fromJson(intent.getStringExtra("paymentRequestData"), PaymentRequestData::class.java)
        setContent {
            Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
                Text(stringResource(R.string.present_card), fontSize = FontSize.XXLarge)
                Text("${request.amount} ${request.currency ?: ""}", fontSize = FontSize.large)
                CircularProgressIndicator()
            }
            // Keyed on Unit, so the card is processed once while the content stays composed, not
            // on every recomposition.
            LaunchedEffect(Unit) { process(request) }
        }
    }

    private suspend fun process(request: PaymentRequestData) {
        val card = CardReader.readCard()
        // Unknown gateway ids, and gateways with other methods, fall back to Visa and Mastercard;
        // for example, a visa card against an Octopus gateway fails with WrongGateway.
        val brands = when (Gateway.of(request.gatewayId)?.method) {
            PaymentMethod.UNION_PAY -> listOf("unionpay")
            PaymentMethod.OCTOPUS, PaymentMethod.OCTOPUS_PAYFAC -> listOf("octopus")
            else -> listOf("visa", "mastercard")
        }
        if (card.brand !in brands) return fail(getString(R.string.wrong_gateway), Error.WrongGateway)
        // Only AUTH rejects swiped cards; sales and refunds accept a swipe.
        if (request.transactionType == TransactionType.AUTH && card.entryMode == "swipe") {
            return fail(getString(R.string.mag_stripe_not_support_pre_auth), Error.MagStripeNotSupportPreAuth)
        }
        // On the Play build a card is paid through the store's SoftPOS gateway for its brand, offered only while SoftPOS is on
        val softPos = mapOf("visa" to Gateway.VISA_SOFT_POS, "mastercard" to Gateway.MASTER_SOFT_POS)[card.brand]?.code
        val gateways = intent.getStringArrayExtra("gateways").orEmpty()
        // The SoftPOS gateway replaces the requested one only when its code is listed in the
        // "gateways" extra, and a missing extra counts as an empty list. A brand with no SoftPOS
        // entry, such as unionpay, gives null and keeps the requested gateway.
        val paid = if (AppManager.isPlayVersion() && softPos in gateways) request.copy(gatewayId = softPos) else request
        val payment = CardPayment(paid, card.brand, card.number, card.entryMode, card.currency)
        val res = withContext(Dispatchers.IO) {
            CloudApi.call {
                // A refund without a transactionId sends an empty id in the path.
                if (request.transactionType == TransactionType.REFUND) cardRefund(request.transactionId ?: "", payment) else pay(payment)
            }
        }
        val transaction = res.data
        if (res.success && transaction != null) {
            // Paid here, so its first receipt is the original
            if (request.transactionType != TransactionType.REFUND) {
                // Refunds are not recorded, and neither is a paid transaction that came back
                // without an id.
                transaction.transactionId?.let { InputPageManager.saveTransactionsDone(this, it) }
            }
            setResult(RESULT_OK, Intent().putExtra("result", gson.toJson(transaction)))
        } else {
            // Both a failed reply and a successful reply without data end here. There is no
            // errorType, and transactionId is set only when the cloud returned a transaction with
            // the failure.
            setResult(
                RESULT_CANCELED,
                Intent().putExtra("error", res.message).putExtra("message", res.message).putExtra("transactionId", transaction?.transactionId),
            )
        }
        finish()
    }

    private fun fail(message: String, error: Error) {
        setResult(
            RESULT_CANCELED,
            Intent().putExtra("error", message).putExtra("message", message).putExtra("errorType", error::class.java.simpleName),
        )
        finish()
    }
}
