/*
 * Follows the same save, toast and refresh flow as the state-based version, but takes the
 * reference as a plain string from the caller.
 */
package com.zentevan.posHybrid.pages

import android.content.Context
import android.widget.Toast

import com.zentevan.posHybrid.models.TransactionModel
import com.zentevan.posHybrid.utils.Utils
import com.zentevan.posHybrid.viewModel.TransactionViewModel

internal suspend fun updateMerchantReferenceValue(
    transactionViewModel: TransactionViewModel,
    transactionData: TransactionModel,
    trimmed: String,
    context: Context,
) {
    val res =
        transactionViewModel.updateMerchantReference(
            orderId = transactionData.transactionId ?: "",
            merchantReference = trimmed,
        )

    // The toast appears whatever the outcome. If no activity can be found, no toast is shown.
    Utils.findActivity(context)?.runOnUiThread { Toast.makeText(context.applicationContext, res.message.toString(), Toast.LENGTH_LONG).show() }
    if (res.success) {
        refreshTransactionData(transactionViewModel)
    }
}
