/*
 * Starts a card refund. It asks the cloud API for this device's PIN key and builds a refund
 * payment request from the transaction and the refund pair. It then passes that request as JSON to
 * the card-processing activity through the caller's result launcher.
 */
package com.zentevan.posHybrid.pages

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult

import com.zentevan.posHybrid.constant.TransactionType
import com.zentevan.posHybrid.managers.AppManager
import com.zentevan.posHybrid.models.PaymentRequestData
import com.zentevan.posHybrid.models.TransactionModel
import com.zentevan.posHybrid.posApi.gson
import com.zentevan.posHybrid.services.CloudApi
import com.zentevan.posHybrid.ui.ProcessCardActivity
import com.zentevan.posHybrid.utils.Log

internal suspend fun launchRefundProcess(
    tag: String,
    transactionData: TransactionModel,
    refundInfoPair: Pair<String, String>,
    currency: String,
    gatewayCode: String,
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
    // The PIN key is looked up by device ID. A failed response is only logged, and no card screen
    // opens.
    val res = CloudApi.reqs.getPinKey(AppManager.getDeviceId())

    if (res.success) {
        val pinKey = res.data?.pin_key
        // A successful response with no PIN key launches nothing and logs nothing.
        if (pinKey != null) {
            // The pair's first value is the refund amount and its second is the approval code.
            val paymentRequestData = PaymentRequestData(
                amount = refundInfoPair.first,
                currency = currency,
                gatewayId = gatewayCode,
                transactionType = TransactionType.REFUND,
                pinKey = pinKey,
                transactionId = transactionData.id,
                approvalCode = refundInfoPair.second,
            )

            // The context must be an Activity, or the cast before launching throws. A zero
            // transition plus the no-animation flag makes the switch to the card screen instant.
            val intent =
                Intent(context, ProcessCardActivity::class.java).apply {
                    putExtra("paymentRequestData", gson.toJson(paymentRequestData))
                    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                }
            (context as Activity).overridePendingTransition(0, 0)
            launcher.launch(intent)
        }
    } else {
        Log.e(tag, "getPinKey error: " + res.message)
    }
}
