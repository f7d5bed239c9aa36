/*
 * Keeps no state of its own: the reference text and its error come from the caller, each edit goes
 * to onChange, and Save calls onUpdate. Checking and storing the reference therefore happen
 * outside this dialog.
 */
package com.zentevan.posHybrid.viewComponents

import androidx.compose.foundation.layout.Column
import androidx.compose.material.AlertDialog
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.ui.theme.UIColor

/**
 * Edits a merchant reference. The left button is onClear: it clears a new reference, or removes
 * one the transaction already has (isUpdatingRef).
 */
@Composable
fun MerchantRefsDialog(
    show: Boolean,
    currentRef: String,
    currentRefError: String?,
    isUpdatingRef: Boolean,
    onClear: () -> Unit,
    onDismiss: () -> Unit,
    onUpdate: () -> Unit,
    onChange: (String) -> Unit,
) {
    // When show is false nothing is drawn; back or a tap outside calls onDismiss.
    if (!show) return
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.merchant_reference)) },
        text = {
            Column {
                // The field is marked as an error whenever currentRefError is non-null, and the
                // same text is shown below it.
                OutlinedTextField(
                    value = currentRef,
                    onValueChange = onChange,
                    label = { Text(stringResource(R.string.merchant_reference)) },
                    isError = currentRefError != null,
                    singleLine = true,
                )
                currentRefError?.let { Text(it, color = UIColor.failed) }
            }
        },
        confirmButton = { TextButton(onClick = onUpdate) { Text(stringResource(R.string.save)) } },
        dismissButton = {
            TextButton(onClick = onClear) { Text(stringResource(if (isUpdatingRef) R.string.remove else R.string.clear)) }
        },
    )
}
