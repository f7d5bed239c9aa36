/*
 * Asks the view model to close the given transaction, using the model's id as the batch id;
 * nothing happens when that id is null.
 */
package com.zentevan.posHybrid.pages

import com.zentevan.posHybrid.models.TransactionModel
import com.zentevan.posHybrid.viewModel.TransactionViewModel

fun closeTransactionIfPresent(
    transactionData: TransactionModel,
    transactionViewModel: TransactionViewModel,
    transactionId: String,
) {
    transactionData.id?.let { batchId ->
        transactionViewModel.closeTransaction(transactionId, batchId)
    }
}
