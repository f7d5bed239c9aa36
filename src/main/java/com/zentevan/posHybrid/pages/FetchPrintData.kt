/*
 * Fetches a transaction's print data through the view model into shared Compose state and sets the
 * print type. It sets the printing flag last, so the data is already in place when the flag turns
 * true.
 */
package com.zentevan.posHybrid.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.zentevan.posHybrid.models.TransactionModel
import com.zentevan.posHybrid.viewModel.TransactionViewModel

internal suspend fun fetchPrintData(
    transactionViewModel: TransactionViewModel,
    transactionId: String,
    printData: MutableState<TransactionModel>,
    receiptType: Int,
    printType: MutableIntState,
    isPrintingReceipt: MutableState<Boolean>,
) {
    val res = transactionViewModel.fetchPrintTransactionData(transactionId)
    printData.value = res
    // Types 0 to 2 copy across unchanged. Any other value keeps the previous print type.
    when (receiptType) {
        0 -> printType.intValue = 0
        1 -> printType.intValue = 1
        else -> if (receiptType == 2) {
            printType.intValue = 2
        }
    }
    isPrintingReceipt.value = true
}
