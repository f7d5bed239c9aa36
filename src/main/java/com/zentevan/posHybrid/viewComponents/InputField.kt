/*
 * Wraps an outlined single-line text field with the app's text style and border color, a label
 * from a string resource, and an optional scan icon. The caller owns the text: value is what is
 * shown and each edit goes to onValueChange, so the field changes only when the caller stores the
 * new value. keyboardType both picks the soft keyboard and, for Password, masks the text.
 */
package com.zentevan.posHybrid.viewComponents

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.ui.theme.EditTextStyle
import com.zentevan.posHybrid.ui.theme.InputBorder

// An icon is a button that calls onScanClick; a password field hides its text
@Composable
fun InputField(
    label: Int,
    onScanClick: () -> Unit = {},
    icon: Int? = null,
    value: String,
    onValueChange: (String) -> Unit,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    keyboardType: KeyboardType = KeyboardType.Text,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, and full width and 6 dp vertical padding are added after
    // it.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth().padding(vertical = 6.dp),
        label = { Text(stringResource(label)) },
        trailingIcon = icon?.let {
            {
                IconButton(onClick = onScanClick) {
                    Image(painterResource(it), stringResource(R.string.scan_code), Modifier.size(24.dp))
                }
            }
        },
        textStyle = EditTextStyle,
        singleLine = true,
        visualTransformation = if (keyboardType == KeyboardType.Password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        keyboardActions = keyboardActions,
        colors = TextFieldDefaults.outlinedTextFieldColors(unfocusedBorderColor = InputBorder),
    )
}
