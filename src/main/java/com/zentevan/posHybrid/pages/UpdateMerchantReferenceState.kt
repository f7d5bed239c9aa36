/*
 * Saves the merchant reference held in Compose state against the transaction's order ID. It shows
 * the server's message as a toast on the UI thread and reloads transaction data only when the save
 * succeeded.
 */
package com.zentevan.posHybrid.pages

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.zentevan.posHybrid.models.TransactionModel
import com.zentevan.posHybrid.services.CloudApi
import com.zentevan.posHybrid.utils.Utils
import com.zentevan.posHybrid.viewModel.TransactionViewModel

internal suspend fun updateMerchantReferenceState(
    transactionViewModel: TransactionViewModel,
    transactionData: TransactionModel,
    context: Context,
    merchantReference: MutableState<String>,
) {
    // A null transaction ID becomes an empty order ID.
    val res: CloudApi.Res<*> =
        transactionViewModel.updateMerchantReference(
            orderId = transactionData.transactionId ?: "",
            merchantReference = merchantReference.value,
        )

    Utils.findActivity(context)?.runOnUiThread { Toast.makeText(context.applicationContext, res.message.toString(), Toast.LENGTH_LONG).show() }
    if (res.success) {
        refreshTransactionData(transactionViewModel)
    }
}
