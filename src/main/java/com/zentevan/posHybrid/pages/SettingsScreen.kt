/*
 * Settings page with a SoftPOS switch and an Octopus enquiry button. Switching on shows the
 * loading dialog and runs SoftPOS setup in an IO coroutine. That coroutine reports through
 * dialogContent and showDialog, then rereads the stored setting so the switch ends up showing what
 * was saved. Switching off saves the disabled state at once. The alert shows the title and message
 * pair held in dialogContent.
 */
package com.zentevan.posHybrid.pages

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.managers.InputPageManager
import com.zentevan.posHybrid.ui.theme.White
import com.zentevan.posHybrid.viewComponents.ActionButton
import com.zentevan.posHybrid.viewComponents.CustomAlertDialog
import com.zentevan.posHybrid.viewComponents.LoadingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * SoftPOS on or off, and the Octopus card enquiry.
 */
@Composable
fun SettingsScreen() {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val isLoading = remember { mutableStateOf(false) }
    // The first value is the alert title and the second is its message; both start empty.
    val dialogContent = remember { mutableStateOf(Pair("", "")) }
    val showDialog = remember { mutableStateOf(false) }
    // Read from storage when first composed; after that it changes only through the switch handler
    // below.
    var softPos by remember { mutableStateOf(InputPageManager.loadSoftPos(context)) }
    Scaffold(topBar = {
        TopAppBar(title = { Text(stringResource(R.string.settings)) }, navigationIcon = { ClosePageButton(context)() }, backgroundColor = White)
    }) { padding ->
        Column(Modifier.padding(padding).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.softpos), Modifier.weight(1f))
                Switch(checked = softPos, onCheckedChange = { on ->
                    softPos = on
                    if (on) {
                        isLoading.value = true
                        // isLoading is raised before the coroutine starts, so the loading dialog
                        // shows at once; this function itself never lowers it.
                        coroutineScope.launch(Dispatchers.IO) {
                            settingsScreenSoftPosInit(context, isLoading, dialogContent, showDialog)
                            // This write runs on the IO dispatcher, after the setup call returns.
                            softPos = InputPageManager.loadSoftPos(context)
                        }
                    } else {
                        settingsScreenSaveSoftPosDisabled(context)
                    }
                })
            }
            ActionButton(Modifier.fillMaxWidth(), text = R.string.octopus_enquiry) { settingsScreenStartEnquiry(context) }
        }
    }
    if (isLoading.value) LoadingDialog()
    if (showDialog.value) {
        CustomAlertDialog(
            onDismiss = { showDialog.value = false },
            onConfirm = { showDialog.value = false },
            title = dialogContent.value.first,
            message = dialogContent.value.second,
        )
    }
}
