/*
 * Shows a payment QR code screen in Compose, backed by QRCodeViewModel, whose state supplies the
 * code data, a loading flag and a one-shot message. On first composition it asks the view model
 * for the code data. Each later state change shows any message as a toast and copies the data's
 * name, subtitle, fixed-amount flag and amount into local editable states. While loading, only a
 * dialog appears; otherwise the code content sits inside a pull-to-refresh box. For fixed codes
 * under API-key login, an edit action opens a dialog over those local states, and confirming
 * passes them to saveCodeData.
 */
package com.zentevan.posHybrid.pages

import android.app.Activity
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.managers.InputPageManager
import com.zentevan.posHybrid.ui.theme.blue
import com.zentevan.posHybrid.viewComponents.LoadingDialog
import com.zentevan.posHybrid.viewModel.QRCodeViewModel

@Composable
fun QRCodePayment(qrCodeViewModel: QRCodeViewModel) {
    val context = LocalContext.current

    val qrCodeState by qrCodeViewModel.state
    val qrCodeData = qrCodeState.qrCodeData
    val loading = qrCodeState.isLoading
    val editState = remember { mutableStateOf(false) }
    //Edit
    val name = remember { mutableStateOf("") }
    val refName = remember { mutableStateOf("") }
    val fixedAmount = remember { mutableStateOf(false) }
    val amount = remember { mutableStateOf("") }

    var isRefreshing = remember { mutableStateOf(false) }

    // A constant key means this runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(null) {
        qrCodeViewModel.getCodeData()
    }

    // Reruns whenever qrCodeState changes, so any unsaved edits in the local states are
    // overwritten by the latest data.
    LaunchedEffect(qrCodeState) {
        /*
        This line is check if msg is not empty. Then it will toast msg. After that it will reset msg to empty.
         */
        if (qrCodeState.msg.isNotEmpty() && qrCodeState.msg != "null") {
            Toast.makeText(
                context.applicationContext, qrCodeState.msg, Toast.LENGTH_SHORT
            ).show()
            // Cleared after showing so that a later run over this state does not toast the same
            // text again.
            qrCodeState.msg = ""
        }
        // With no data, toString on the null result yields the text "null", so name becomes "null"
        // rather than an empty string.
        name.value = qrCodeState.qrCodeData?.name.toString()
        refName.value = qrCodeState.qrCodeData?.subtitleName.toString()
        // Comparing with true maps a missing value to false.
        fixedAmount.value = qrCodeState.qrCodeData?.isFixedAmount == true
        amount.value = qrCodeState.qrCodeData?.amount.toString()

    }

    // System back clears the view model state before finishing; when the context is not an
    // Activity, only the state is cleared.
    BackHandler {
        qrCodeViewModel.clearState()
        val activity = context as? Activity
        activity?.finish()
    }

    Scaffold(topBar = {
        TopAppBar(title = { PageAppbarItem(stringResource(R.string.payment_qr_code)) },
            navigationIcon = { IconButton(onClick = { backClick(context) }) { BackArrow() } },
            actions = {
                if (qrCodeData?.type == "fixed_code" && InputPageManager.loadLoginMethodSP(context) == "loginMethodApiKey") {
                    // The edit action exists only for a "fixed_code" type when the stored login
                    // method is "loginMethodApiKey"; both checks run on each recomposition.
                    IconButton(onClick = { editClick(editState) }) {
                        Icon(Icons.Outlined.Edit, "Edit", tint = Color.White, modifier = Modifier.size(24.dp))
                    }
                }
            },
            backgroundColor = blue
        )
    }) { innerPadding ->
        val refreshState = rememberPullToRefreshState()
        // When not loading but qrCodeData is null, nothing is drawn in the body.
        when (loading) {
            true -> LoadingDialog()
            false -> {
                if (qrCodeData != null) {

                    PullToRefreshBox(
                        isRefreshing = isRefreshing.value,
                        onRefresh = {
                            refreshClick(qrCodeViewModel, isRefreshing)
                        },
                        modifier = Modifier,
                        state = refreshState,
                    ) {
                        qrCodeContent(amount, qrCodeData)
                    }
                    isRefreshing.value = false
                }
            }
        }
    }
    // The edit dialog works on the states seeded above; saving sends them to the cloud
    if (editState.value) {
        // Dismissing only closes the dialog; confirming closes it and then sends the four edited
        // values, including the amount state that qrCodeContent also receives.
        QRCodeEditDialog(name, refName, fixedAmount, amount, onDismiss = { editState.value = false }) {
            editState.value = false
            qrCodeViewModel.saveCodeData(name.value, refName.value, fixedAmount.value, amount.value)
        }
    }
}
