/*
 * Refreshes transaction data, waits 3000 ms, then increments the shared refresh counter, which
 * changes only after the delay completes.
 */
package com.zentevan.posHybrid.pages

import androidx.compose.runtime.MutableIntState
import com.zentevan.posHybrid.viewModel.TransactionViewModel
import kotlinx.coroutines.delay

suspend fun refreshTransactionDataAfterDelay(
    transactionViewModel: TransactionViewModel,
    refreshCount: MutableIntState
) {
    refreshTransactionData(transactionViewModel)
    delay(3000)
    refreshCount.intValue += 1
}
