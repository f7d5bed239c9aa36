/*
 * Collects a refund amount and reason in a dialog and reports them only after isValidRefundAmount
 * accepts the amount. The amount field starts at the full transaction amount. An invalid entry
 * shows an error until the field is edited again. The reason is free text and may be empty. State
 * is local and resets each time the dialog opens, because hiding it returns before any remember
 * call.
 */
package com.zentevan.posHybrid.viewComponents

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.ui.theme.UIColor

// A refund takes more than zero, at most the amount, with two decimals at most
internal fun isValidRefundAmount(input: String, amount: String): Boolean {
    // Text that is not a number gives false, e.g. "abc". The same happens when the transaction
    // amount itself can't be parsed.
    val value = input.toBigDecimalOrNull() ?: return false
    val max = amount.toBigDecimalOrNull() ?: return false
    // Kotlin's <= uses compareTo, which ignores scale, so "12.50" passes against "12.5". "0" fails
    // the sign test, and "1.005" fails with scale 3.
    return value.signum() > 0 && value <= max && value.scale() <= 2
}

/**
 * Asks for the refund amount, in the transaction's own currency, and a reason; for DCC the quoted
 * amount is shown beside it. A valid amount closes the dialog with Pair(amount, reason).
 */
@Composable
fun RefundDialog(
    state: MutableState<Boolean>,
    transactionId: String,
    amount: String,
    currency: String,
    quoteAmount: String?,
    quoteCurrency: String?,
    isDcc: Boolean,
    onRefund: (Pair<String, String>) -> Unit,
) {
    if (!state.value) return
    // Prefilled with the whole amount, so pressing the button straight away refunds in full.
    var refundAmount by remember { mutableStateOf(amount) }
    var reason by remember { mutableStateOf("") }
    var error by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = { state.value = false },
        title = { Text(stringResource(R.string.refund)) },
        text = {
            Column {
                Text("$transactionId: $amount $currency")
                // The quoted amount and currency are shown, below the transaction line, only for
                // DCC.
                if (isDcc) Text("$quoteAmount $quoteCurrency")
                OutlinedTextField(
                    value = refundAmount,
                    onValueChange = {
                        refundAmount = it
                        error = false
                    },
                    label = { Text(stringResource(R.string.amount)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    isError = error,
                    singleLine = true,
                )
                if (error) Text(stringResource(R.string.refund_amount_invalid), color = UIColor.failed)
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reason = it },
                    placeholder = ComposableSingletonsRefundDialog.refundReasonHint,
                )
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    if (isValidRefundAmount(refundAmount, amount)) {
                        // The dialog is hidden before onRefund runs. Amount and reason are passed
                        // exactly as typed, not reformatted.
                        state.value = false
                        onRefund(Pair(refundAmount, reason))
                    } else {
                        error = true
                    }
                },
                colors = ButtonDefaults.buttonColors(backgroundColor = UIColor.primary),
                content = ComposableSingletonsRefundDialog.refundButtonText,
            )
        },
    )
}
