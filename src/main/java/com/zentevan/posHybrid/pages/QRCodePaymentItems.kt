/*
 * Building blocks for the QR code payment page: white app-bar text and back arrow, click handlers,
 * the scrolling code display and the edit dialog. The click handlers finish the page, open editing
 * or start a refresh. All state is held in MutableState values owned by the caller, so the
 * handlers and the dialog write into the same objects the page reads, and edits appear on screen
 * as they are typed.
 */
package com.zentevan.posHybrid.pages

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.models.QRCodeModel
import com.zentevan.posHybrid.ui.theme.FontSize
import com.zentevan.posHybrid.ui.theme.TitleTextStyle
import com.zentevan.posHybrid.ui.theme.White
import com.zentevan.posHybrid.utils.Utils
import com.zentevan.posHybrid.viewComponents.qrCodeBitmap
import com.zentevan.posHybrid.viewModel.QRCodeViewModel

@Composable
fun PageAppbarItem(text: String) {
    Text(text = text, color = White)
}

@Composable
fun BackArrow() {
    Icon(Icons.Filled.ArrowBack, contentDescription = null, tint = White)
}

fun backClick(context: Context) {
    // When the context has no activity behind it, the back click does nothing.
    Utils.findActivity(context)?.finish()
}

fun editClick(editState: MutableState<Boolean>) {
    editState.value = true
}

fun refreshClick(viewModel: QRCodeViewModel, isRefreshing: MutableState<Boolean>) {
    // The flag is raised before the request and is not cleared here; it stays true until other
    // code resets it.
    isRefreshing.value = true
    viewModel.getCodeData()
}

// The code scrolls, so that it can be pulled down to refresh
@Composable
fun qrCodeContent(amount: MutableState<String>, qrCodeData: QRCodeModel) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A missing name or subtitle shows as empty text, so both rows keep their place in the
        // column.
        Text(qrCodeData.name ?: "", fontSize = FontSize.XXLarge)
        Text(qrCodeData.subtitleName ?: "", style = TitleTextStyle)
        // Without content no image is drawn; when there is content, the same string also serves as
        // the image's content description.
        qrCodeData.content?.let { Image(qrCodeBitmap(it), it, Modifier.padding(16.dp).size(260.dp)) }
        // The amount line shows only when isFixedAmount is true, and null counts as not fixed.
        if (qrCodeData.isFixedAmount == true) Text(amount.value, fontSize = FontSize.XXLarge)
    }
}

/**
 * Edits the page's name, reference name and fixed amount; saving hands them on.
 */
@Composable
fun QRCodeEditDialog(
    name: MutableState<String>,
    refName: MutableState<String>,
    fixedAmount: MutableState<Boolean>,
    amount: MutableState<String>,
    onDismiss: () -> Unit,
    onSave: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.edit_qr_code)) },
        text = {
            Column {
                // Each field writes straight into the caller's state as the user types, so Cancel
                // does not undo edits unless onDismiss restores them.
                OutlinedTextField(name.value, { name.value = it }, label = { Text(stringResource(R.string.qr_name)) }, singleLine = true)
                OutlinedTextField(refName.value, { refName.value = it }, label = { Text(stringResource(R.string.qr_ref_name)) }, singleLine = true)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.fixed_amount), Modifier.weight(1f))
                    Switch(checked = fixedAmount.value, onCheckedChange = { fixedAmount.value = it })
                }
                OutlinedTextField(
                    amount.value,
                    { amount.value = it },
                    enabled = fixedAmount.value,
                    label = { Text(stringResource(R.string.amount)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
            }
        },
        confirmButton = { TextButton(onClick = onSave) { Text(stringResource(R.string.save)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.dialog_cancel)) } },
    )
}
