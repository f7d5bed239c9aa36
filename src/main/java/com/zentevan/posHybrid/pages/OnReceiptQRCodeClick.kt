/*
 * Starts an asynchronous receipt QR fetch for the current transaction. It sets the refreshing
 * flag, loads the receipt URL on an IO coroutine, and then moves to the main dispatcher to clear
 * the flag and show the dialog.
 */
package com.zentevan.posHybrid.pages

import androidx.compose.runtime.MutableState
import com.zentevan.posHybrid.viewModel.TransactionViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun onReceiptQRCodeClick(
    transactionViewModel: TransactionViewModel,
    isRefreshing: MutableState<Boolean>,
    receiptUrl: MutableState<String>,
    showReceiptQRCodeDialog: MutableState<Boolean>
) {
    // Does nothing when no transaction is loaded, so the flag is never set.
    val transactionData = transactionViewModel.state.value.transactionData ?: return
    isRefreshing.value = true
    CoroutineScope(Dispatchers.IO).launch {
        receiptUrl.value = transactionViewModel.getQRCodeReceipt(transactionData)
        withContext(Dispatchers.Main) {
            finishReceiptLoading(
                isRefreshing = isRefreshing,
                showReceiptQRCodeDialog = showReceiptQRCodeDialog
            )
        }
    }
}
