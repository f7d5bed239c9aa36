/*
 * Loads print data for a transaction into shared state, then launches the receipt screen with that
 * data serialized to JSON.
 */
package com.zentevan.posHybrid.pages

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import com.zentevan.posHybrid.constant.TransactionType
import com.zentevan.posHybrid.managers.PrintManager
import com.zentevan.posHybrid.models.TransactionModel
import com.zentevan.posHybrid.models.toReceiptBody
import com.zentevan.posHybrid.viewComponents.ReceiptActivity
import com.zentevan.posHybrid.viewModel.TransactionViewModel

suspend fun printTransactionReceipt(
    transactionViewModel: TransactionViewModel,
    transactionId: String,
    printData: MutableState<TransactionModel?>,
    context: Context,
    gson: Gson,
) {
    // The fetched result is written to the caller's state before it is used, so observers see it;
    // a null result skips printing.
    printData.value = transactionViewModel.fetchPrintTransactionData(transactionId)

    printData.value?.let {
        val requestIntent = Intent(context, ReceiptActivity::class.java)
        // The receipt body is built as a sale, with false as its first argument and the
        // operator-name setting read from PrintManager.
        requestIntent.putExtra(
            "requestIntentExtra",
            gson.toJson(
                it.toReceiptBody(
                    false,
                    TransactionType.SALE.type,
                    PrintManager.getIsPrintOperatorName(context),
                )
            )
        )
        requestIntent.putExtra("printType", 2)
        context.startActivity(requestIntent)
    }
}
