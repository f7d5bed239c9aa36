/*
 * Click handlers for a page's overflow menu, written as function objects that flip shared
 * MutableState flags read by the composables, so that the menu and its dialogs open and close.
 * Each handler that opens a dialog collapses the menu first. The merchant reference handler also
 * copies the current transaction's reference into the edit field before showing the dialog. A
 * plain composable draws the three-dot icon that triggers the menu.
 */
package com.zentevan.posHybrid.pages

import android.content.Context
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zentevan.posHybrid.utils.Utils
import com.zentevan.posHybrid.viewModel.TransactionViewModel

// Closes the page the context belongs to
class ClosePageClick(private val context: Context) : () -> Unit {
    override fun invoke() {
        // When no activity stands behind the context, the click does nothing.
        Utils.findActivity(context)?.finish()
    }
}

internal class ExpandOptionsClick(private val optionsExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Only the flag is set, and the menu reading optionsExpanded shows itself on the next
        // recomposition.
        optionsExpanded.value = true
    }
}

internal class DismissOptionsClick(private val optionsExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        optionsExpanded.value = false
    }
}

internal class MerchantRefOpenClick(
    private val optionsExpanded: MutableState<Boolean>,
    private val showMerchantRefDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        optionsExpanded.value = false
        showMerchantRefDialog.value = true
    }
}

internal class RefundMenuClick(
    private val refundDialogState: MutableState<Boolean>,
    private val optionsExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        optionsExpanded.value = false
        refundDialogState.value = true
    }
}

/**
 * The field's state was seeded only once from the first data, so it is reloaded from the current
 * data each time the dialog opens.
 */
internal class MerchantReferenceMenuClick(
    private val merchantReference: MutableState<String>,
    private val transactionState: State<TransactionViewModel.TransactionState>,
    private val optionsExpanded: MutableState<Boolean>,
    private val showMerchantRefDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        optionsExpanded.value = false
        // With no transaction data yet, or no reference, the field starts empty instead of keeping
        // whatever was typed last time.
        merchantReference.value = transactionState.value.transactionData?.merchantReference ?: ""
        showMerchantRefDialog.value = true
    }
}

@Composable
fun transactionDetailMenuIcon() {
    Icon(Icons.Filled.MoreVert, contentDescription = null)
}
