/*
 * Fills the transaction detail options menu with up to two items: refund and merchant reference.
 * Each item is shown only when its allow flag holds, and refund is further gated on the UnionPay
 * check and the app build. Click handlers come from helpers wrapped in remember, keyed on the
 * states they touch, so they are rebuilt only when those state objects change.
 */
package com.zentevan.posHybrid.pages

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.managers.AppManager
import com.zentevan.posHybrid.models.TransactionModel
import com.zentevan.posHybrid.viewModel.TransactionViewModel

@Composable
fun ColumnScope.TransactionDetailMenu(
    isUnionPayV1V2: Boolean,
    allowRefund: Boolean,
    optionsExpanded: MutableState<Boolean>,
    refundDialogState: MutableState<Boolean>,
    allowMerchantRef: Boolean,
    merchantReference: MutableState<String>,
    transactionState: State<TransactionViewModel.TransactionState>,
    showMerchantRefDialog: MutableState<Boolean>,
    transactionData: TransactionModel
) {
    // Refund is hidden only when the UnionPay flag is true and the build is a Play version; if
    // either is false, refund stays.
    if (!isUnionPayV1V2 || !AppManager.isPlayVersion()) {
        if (allowRefund) {
            DropdownMenuItem(
                onClick = remember(optionsExpanded, refundDialogState) {
                    RefundMenuClick(
                        refundDialogState = refundDialogState,
                        optionsExpanded = optionsExpanded,
                    )
                }
            ) {
                Text(text = stringResource(id = R.string.refund))
            }
        }
    }
    if (allowMerchantRef) {
        DropdownMenuItem(
            onClick = remember(
                merchantReference,
                transactionState,
                optionsExpanded,
                showMerchantRefDialog,
            ) {
                MerchantReferenceMenuClick(
                    merchantReference = merchantReference,
                    transactionState = transactionState,
                    optionsExpanded = optionsExpanded,
                    showMerchantRefDialog = showMerchantRefDialog,
                )
            }
        ) {
            MerchantReferenceText(transactionData = transactionData)
        }
    }
}
