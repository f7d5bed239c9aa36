/*
 * Requests a refund through the view model using the pair's amount and approval code. It records
 * success in shared state and shows one specific server message as a toast.
 */
package com.zentevan.posHybrid.pages

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.zentevan.posHybrid.models.TransactionModel
import com.zentevan.posHybrid.services.CloudApi
import com.zentevan.posHybrid.utils.Utils
import com.zentevan.posHybrid.viewModel.TransactionViewModel

internal suspend fun refundTransaction(
    transactionViewModel: TransactionViewModel,
    transactionData: TransactionModel,
    refundInfoPair: Pair<String, String>,
    gatewayCode: String,
    currency: String,
    isRefundSuccess: MutableState<Boolean?>,
    context: Context,
) {
    // A missing transaction ID is sent as an empty string rather than stopping the call.
    val res: CloudApi.Res<*>? =
        transactionViewModel.transactionRefund(
            transactionData = transactionData,
            refundAmount = refundInfoPair.first,
            approvalCode = refundInfoPair.second,
            currency = currency,
            gatewayId = gatewayCode,
            transactionId = transactionData.id ?: "",
        )

    // A null response counts as failure, so the state becomes false and never stays null.
    isRefundSuccess.value = res?.success ?: false
    // Only this exact message is shown. Other messages are dropped, and nothing is shown if no
    // activity is found.
    res?.message
        ?.takeIf { it == "Payment processed within the same day can not be partially refunded." }
        ?.let { message -> Utils.findActivity(context)?.runOnUiThread { Toast.makeText(context.applicationContext, message, Toast.LENGTH_LONG).show() } }
}
