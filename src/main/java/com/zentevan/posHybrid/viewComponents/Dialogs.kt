/*
 * Reusable Compose dialogs: a loading spinner with or without a card, a simple alert, and a
 * tappable list of options. CustomSelectionDialog is the shared list. StoreSelectionDialog and
 * PrintOptionsDialog wrap it, and each is driven by a MutableState<Boolean> that decides whether
 * it shows. Each wrapper sets that state to false before calling its own onSelect, so the dialog
 * is already hidden when the choice is handled.
 */
package com.zentevan.posHybrid.viewComponents

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.LiveData
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.models.StoreModel
import com.zentevan.posHybrid.ui.theme.FontSize
import com.zentevan.posHybrid.ui.theme.UIColor
import com.zentevan.posHybrid.ui.theme.White

// Without onDismiss the dialog can't be dismissed
@Composable
fun LoadingDialog(onDismiss: (() -> Unit)? = null, title: String? = null) {
    Dialog(
        onDismissRequest = { onDismiss?.invoke() },
        properties = DialogProperties(dismissOnBackPress = onDismiss != null, dismissOnClickOutside = false),
    ) {
        Column(
            modifier = Modifier.background(White, RoundedCornerShape(8.dp)).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator(color = UIColor.primary)
            title?.let { Text(it, modifier = Modifier.padding(top = 12.dp), fontSize = FontSize.medium) }
        }
    }
}

@Composable
fun LoadingDialogWithoutBackground() {
    // Neither back nor an outside tap closes this spinner; it goes away only when the caller stops
    // showing it.
    Dialog(onDismissRequest = {}, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
        CircularProgressIndicator(color = UIColor.primary)
    }
}

@Composable
fun CustomAlertDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    title: String,
    message: String,
    showCancelButton: Boolean = false,
) {
    // The Cancel button appears only with showCancelButton, and it calls the same onDismiss as a
    // tap outside the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(R.string.dialog_ok)) } },
        dismissButton = if (showCancelButton) {
            { TextButton(onClick = onDismiss) { Text(stringResource(R.string.dialog_cancel)) } }
        } else null,
    )
}

// Picking an option hands its index to onSelect; a tap outside dismisses only when cancelable
@Composable
fun CustomSelectionDialog(
    showDialog: Boolean,
    title: String,
    options: List<String>,
    onSelect: (Int) -> Unit,
    onDismiss: () -> Unit,
    cancelable: Boolean = true,
) {
    // When hidden, nothing is composed, so callers toggle showDialog rather than removing the
    // call.
    if (!showDialog) return
    AlertDialog(
        onDismissRequest = { if (cancelable) onDismiss() },
        title = { Text(title) },
        text = {
            Column {
                // Each row is full width and clickable and reports the option's position in
                // options. Picking a row does not close the dialog by itself; the caller must do
                // that.
                options.forEachIndexed { index, option ->
                    Box(Modifier.fillMaxWidth().clickable { onSelect(index) }.padding(vertical = 12.dp)) {
                        Text(option, fontSize = FontSize.medium)
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.dialog_cancel)) } },
        properties = DialogProperties(dismissOnClickOutside = cancelable, dismissOnBackPress = cancelable),
    )
}

@Composable
fun StoreSelectionDialog(
    title: String,
    storesLiveData: LiveData<List<StoreModel>>,
    isShown: MutableState<Boolean>,
    onSelect: (StoreModel) -> Unit,
) {
    // The list is empty until the LiveData emits, so the dialog may first open with no rows.
    val stores by storesLiveData.observeAsState(emptyList())
    // Stores with a null name show as an empty row. options keeps the order of stores, so the
    // picked index maps back to the same StoreModel.
    CustomSelectionDialog(
        showDialog = isShown.value,
        title = title,
        options = stores.map { it.name ?: "" },
        onSelect = { index ->
            isShown.value = false
            onSelect(stores[index])
        },
        onDismiss = { isShown.value = false },
    )
}

// Option 0 prints the merchant copy, 1 the customer copy, 2 both
@Composable
fun PrintOptionsDialog(printState: MutableState<Boolean>, onSelect: (Int) -> Unit) {
    // The three entries are in the order that gives merchant 0, customer 1 and both 2. Adding or
    // reordering entries changes which number onSelect receives.
    CustomSelectionDialog(
        showDialog = printState.value,
        title = stringResource(R.string.print_receipt),
        options = listOf(
            stringResource(R.string.print_merchant_copy),
            stringResource(R.string.print_customer_copy),
            stringResource(R.string.print_both_copies),
        ),
        onSelect = { option ->
            printState.value = false
            onSelect(option)
        },
        onDismiss = { printState.value = false },
    )
}
