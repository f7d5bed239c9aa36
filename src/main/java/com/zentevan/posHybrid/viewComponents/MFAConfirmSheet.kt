/*
 * Runs the second step of a username login that met an MFA challenge. The dialog keeps the typed
 * code and the last error in local state. OK sends the username, password, code and the
 * challenge's session to LoginPageViewModel.usernameLogin on the IO dispatcher. It then either
 * hides the sheet and passes the access token on, or shows an error under the field. tokenResponse
 * holds the challenge from the first login step; its message is shown above the field and its
 * session travels with the code.
 */
package com.zentevan.posHybrid.viewComponents

import androidx.compose.material.AlertDialog
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.models.MFALoginResult
import com.zentevan.posHybrid.models.TokenModel
import com.zentevan.posHybrid.ui.theme.UIColor
import com.zentevan.posHybrid.viewModel.LoginPageViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Asks for the MFA code of the challenge in tokenResponse and hands the access token it earns to
 * onConfirm; a refused code shows the cloud's message.
 */
@Composable
fun MFAConfirmSheet(
    isShown: MutableState<Boolean>,
    username: String,
    password: String,
    tokenResponse: MutableState<TokenModel?>,
    onConfirm: (String) -> Unit,
) {
    // Returning early drops the remembered code and error, so each time the sheet reopens both
    // start empty.
    if (!isShown.value) return
    var code by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // The scope belongs to this composition, so a request still running when the sheet is hidden
    // is cancelled.
    val coroutineScope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = { isShown.value = false },
        title = { Text(stringResource(R.string.mfa_title)) },
        text = {
            Column {
                tokenResponse.value?.message?.let { Text(it) }
                OutlinedTextField(
                    value = code,
                    onValueChange = { code = it },
                    label = { Text(stringResource(R.string.mfa_code)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    singleLine = true,
                )
                error?.let { Text(it, color = UIColor.failed) }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                coroutineScope.launch {
                    // A code string is always passed, so usernameLogin answers with a TokenResult.
                    // It returns a StoreListResult only when the request throws.
                    val result = withContext(Dispatchers.IO) {
                        LoginPageViewModel().usernameLogin(username, password, code, tokenResponse.value?.session)
                    }
                    val body = (result as? MFALoginResult.TokenResult)?.response?.body()
                    val accessToken = body?.accessToken
                    if (accessToken != null) {
                        isShown.value = false
                        onConfirm(accessToken)
                    } else {
                        // With no token, the error is the body's message, or the exception's
                        // message if the request failed. If neither exists, error becomes null and
                        // nothing is shown.
                        error = body?.message ?: (result as? MFALoginResult.StoreListResult)?.response?.message
                    }
                }
            }) { Text(stringResource(R.string.dialog_ok)) }
        },
        dismissButton = { TextButton(onClick = { isShown.value = false }) { Text(stringResource(R.string.dialog_cancel)) } },
    )
}
