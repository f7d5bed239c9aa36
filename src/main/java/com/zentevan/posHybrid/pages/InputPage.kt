/*
 * Renders the amount entry screen for a payment or pre-authorization: a numeric keyboard whose
 * amount is checked against a range that depends on the transaction type, a payment method
 * dropdown built from gateway codes, an optional merchant reference, and a confirm button. On
 * first composition it requests gateway codes for the stored company and store. Each time the
 * observed gateway data changes, the screen recomposes: it refilters the gateway list, and a keyed
 * effect restores the selected method from shared preferences. Confirm passes the gateway list,
 * keyboard state, type, method and reference to InputPageViewModel.confirm, and any Intent it
 * returns is launched for a result. The result callback opens an auth or transaction detail
 * screen, returns to UIModeActivity, or shows an error dialog, and it finishes the host Activity
 * whenever it navigates away.
 */
package com.zentevan.posHybrid.pages

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.Font
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zentevan.posHybrid.IntegrationApp
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.constant.PaymentMethod
import com.zentevan.posHybrid.constant.TransactionType
import com.zentevan.posHybrid.keyboard.Keyboard
import com.zentevan.posHybrid.keyboard.KeyboardViewModel
import com.zentevan.posHybrid.managers.AppManager
import com.zentevan.posHybrid.managers.InputPageManager
import com.zentevan.posHybrid.models.GatewayResponseModel
import com.zentevan.posHybrid.ui.AuthDetailActivity
import com.zentevan.posHybrid.ui.TransactionDetailActivity
import com.zentevan.posHybrid.ui.UIModeActivity
import com.zentevan.posHybrid.ui.theme.FontSize
import com.zentevan.posHybrid.ui.theme.UIColor
import com.zentevan.posHybrid.ui.theme.EditTextStyle
import com.zentevan.posHybrid.ui.theme.White
import com.zentevan.posHybrid.ui.theme.gray
import com.zentevan.posHybrid.ui.theme.InputBorder
import com.zentevan.posHybrid.ui.theme.Transparent
import com.zentevan.posHybrid.uiServices.services.Error
import com.zentevan.posHybrid.utils.Log
import com.zentevan.posHybrid.utils.Utils
import com.zentevan.posHybrid.viewComponents.CustomAlertDialog
import com.zentevan.posHybrid.viewComponents.LoadingDialog
import com.zentevan.posHybrid.viewComponents.MerchantRefsDialog
import com.zentevan.posHybrid.viewModel.GatewayViewModel
import com.zentevan.posHybrid.viewModel.InputPageViewModel

// Constants
private const val TAG = "InputPage"

/**
 * The default type is SALE; AUTH, TIPS and OCTOPUS_PAYFAC take separate branches in the
 * validation, result routing and error handling below.
 */
@Composable
fun InputPage(
    inputPageViewModel: InputPageViewModel,
    gatewayViewModel: GatewayViewModel,
    type: TransactionType = TransactionType.SALE
) {
    val viewModel: KeyboardViewModel = viewModel()
    val state = viewModel.state

    // For AUTH the lower bound is the configured pre-auth minimum converted to Float, or 0 when
    // none is set; every other type uses 0.5. For example, with a pre-auth minimum of 100, an AUTH
    // entry of 50 leaves confirm disabled.
    val min = if (type == TransactionType.AUTH) {
        AppManager.getPreAuthMinAmount()?.toFloat() ?: 0f
    } else {
        0.5F
    }
    val max = 10000000F // 最大金額
    // Starts false on every recomposition and is set inside the Column body below. The confirm
    // box's background and clickable read it after that point, so they always see the value for
    // the current amount.
    var buttonEnable = false
    var buttonBackgroundColor: Color
    val context = LocalContext.current
    // Observing the LiveData as State makes this composable recompose when gateway codes arrive,
    // so gatewayList is filtered again from the newest value each time.
    val gatewayState = gatewayViewModel.gatewayCodes.observeAsState()
    var gatewayList: Map<PaymentMethod, List<GatewayResponseModel.Gateway>> =
        InputPageManager.filterGatewayList(gatewayState.value, context)
    var isLoading by remember { mutableStateOf<Boolean>(false) }
    // The null key makes this effect run once per entry into composition, not on recomposition.
    // The fetch happens only when both the company id and the store id are non-null. Any exception
    // is logged, and the finally block always clears the loading flag.
    LaunchedEffect(null) {
        isLoading = true
        try {
            Log.d(TAG, "InputPage LaunchedEffect: Fetching gateway codes")
            var companyId = IntegrationApp().getCompanyId(context)
            if (companyId != null) {
                var storeId = IntegrationApp().getStoreId(context)
                if (storeId != null) {
                    gatewayViewModel.fetchGatewayCodes(companyId, storeId, context)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching gateway codes: ${e.message}")
        } finally {
            isLoading = false
        }
    }
    val storeId = IntegrationApp().getStoreId(context) ?: ""
    var coroutineScope = rememberCoroutineScope()
    val expandedState = remember { mutableStateOf(false) }
    val showMerchantRefDialogState = remember { mutableStateOf(false) }
    val merchantReferenceState = remember { mutableStateOf("") }
    // The holder objects are passed whole to TopAppBarActions and ExposedDropdownMenuBoxContent so
    // those children can write them. The delegated locals here read and write the same state.
    var showMerchantRefDialog by showMerchantRefDialogState
    var merchantReference by merchantReferenceState
    var merchantRefError by remember { mutableStateOf<String?>(null) }
    val isExpandedState = remember { mutableStateOf(false) }
    val selectedGatewayCodeState = remember { mutableStateOf("") }
    val selectedGatewayCodeIconState = remember { mutableIntStateOf(PaymentMethod.EMPTY.iconResId) }
    val selectPaymentMethodState = remember { mutableStateOf(PaymentMethod.EMPTY) }
    var isExpanded by isExpandedState
    var selectedGatewayCode by selectedGatewayCodeState
    var selectedGatewayCodeIcon by selectedGatewayCodeIconState
    var selectPaymentMethod by selectPaymentMethodState
    var showErrorDialog by remember { mutableStateOf(false) }
    var errorDialogTitle by remember { mutableStateOf("") }
    var errorDialogDetail by remember { mutableStateOf("") }
    // remember keeps the type from the first composition. The success branch of the launcher
    // routes on this value, while its failure branch reads the type parameter directly.
    var finalTransactionType by remember { mutableStateOf(type) }
    var result by remember { mutableStateOf<String?>(null) }
    // Registered once per composition; launching it with the Intent from confirm returns the
    // outcome here as a result code plus string extras.
    val launcher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) { activityResult ->
            Log.d(TAG, "activityResult: ${activityResult}")
            // On success, the "result" extra is forwarded unchanged to the detail screen. When it
            // is null, the detail extra is simply left out.
            if (activityResult.resultCode == Activity.RESULT_OK) {
                result = activityResult.data?.getStringExtra("result")
                Log.d(TAG, "result: ${result}")
                Log.d(TAG, "transactionType: ${finalTransactionType}")
                // AUTH and TIPS results go to AuthDetailActivity with printing requested. All
                // other types go to TransactionDetailActivity.
                if (finalTransactionType == TransactionType.AUTH || finalTransactionType == TransactionType.TIPS) {
                    // auth callback
                    val intent = Intent(context, AuthDetailActivity::class.java)
                    result?.let { intent.putExtra("authDetailData", it) }
                    intent.putExtra("requiredPrint", true)
                    context.startActivity(intent)
                    // Finishing the host Activity removes the input screen from the back stack, so
                    // pressing back from the detail screen does not return to the amount entry.
                    if (context is Activity) {
                        context.finish()
                    }

                } else {
                    val intent = Intent(context, TransactionDetailActivity::class.java)
                    result?.let { intent.putExtra("transactionDetailData", it) }
                    // requiredPrint is false only when AppManager reports the Play version;
                    // requiredRefresh is always set on this path.
                    if (AppManager.isPlayVersion()) {
                        intent.putExtra("requiredPrint", false)
                    } else {
                        intent.putExtra("requiredPrint", true)
                    }
                    intent.putExtra("requiredRefresh", true)
                    context.startActivity(intent)
                    if (context is Activity) {
                        context.finish()
                    }
                }
            } else {
                // On any result code other than RESULT_OK, four extras are read. Each one is null
                // when the result carries no data.
                val errorMessage = activityResult.data?.getStringExtra("error")
                val message = activityResult.data?.getStringExtra("message")
                val errorType = activityResult.data?.getStringExtra("errorType")
                val transactionId = activityResult.data?.getStringExtra("transactionId")
                Log.d(
                    TAG,
                    "input page error: $errorMessage, transactionId: $transactionId, errorType: $errorType, message: $message"
                )
                // A toast appears only when a message is present and the errorType matches the
                // simple class name of Error.WrongGateway or Error.MagStripeNotSupportPreAuth, or
                // the literal "WRONG_GATEWAY". The TIKError check below is independent, so
                // navigation still continues after either toast.
                if ((errorType == Error.WrongGateway::class.java.simpleName || errorType == "WRONG_GATEWAY" || errorType == Error.MagStripeNotSupportPreAuth::class.java.simpleName) && message != null) {
                    Utils.toastMessage(
                        context,
                        message
                    )
                }
                if (errorType == Error.TIKError::class.java.simpleName && message != null) {
                    Utils.toastMessage(
                        context,
                        message
                    )
                }
                // When a transactionId comes back even though the result failed, the detail screen
                // is opened by that id instead of showing a dialog, and the input page is
                // finished.
                if (transactionId != null) {
                    val intent = Intent(context, TransactionDetailActivity::class.java)
                    intent.putExtra("transactionId", transactionId)
                    context.startActivity(intent)
                    if (context is Activity) {
                        context.finish()
                    }
                } else {
                    // AUTH, TIPS and OCTOPUS_PAYFAC failures stay on this page and show the error
                    // dialog, falling back to the generic unknown-error text when no error extra
                    // is present. Every other failure returns to UIModeActivity.
                    if (type == TransactionType.AUTH || type == TransactionType.TIPS) {
                        errorDialogTitle = context.getString(R.string.dialog_error)
                        errorDialogDetail = errorMessage ?: context.getString(R.string.dialog_unknow_error)
                        showErrorDialog = true
                    }
                    else if(selectPaymentMethod == PaymentMethod.OCTOPUS_PAYFAC){
                        errorDialogTitle = context.getString(R.string.dialog_error)
                        errorDialogDetail = errorMessage ?: context.getString(R.string.dialog_unknow_error)
                        showErrorDialog = true
                    }
                    else {
                        val intent =
                            Intent(context, UIModeActivity::class.java)
                        (context as? Activity)?.startActivity(intent)
                        if (context is Activity) {
                            context.finish()
                        }
                    }
                }
            }
        }

    // Keyed on the gateway value, so it runs on first composition and again whenever new codes
    // arrive, resetting the selection each time. AUTH always forces CARD; other types restore the
    // payment code saved in shared preferences.
    LaunchedEffect(gatewayState.value) {
        var paymentCode = InputPageManager.loadGatewaySharedPref(context)
        if (type == TransactionType.AUTH) {
            selectedGatewayCode =
                context.getString(
                    AppManager.getPaymentMethodTitle(PaymentMethod.CARD.type)
                )
            selectedGatewayCodeIcon = AppManager.getPaymentMethodIcon(PaymentMethod.CARD.type)
            selectPaymentMethod = AppManager.getPaymentMethod(PaymentMethod.CARD.type)
        } else {
            selectedGatewayCode =
                context.getString(
                    AppManager.getPaymentMethodTitle(paymentCode)
                )
            selectedGatewayCodeIcon = AppManager.getPaymentMethodIcon(paymentCode)
            selectPaymentMethod = AppManager.getPaymentMethod(paymentCode)

            // For the promotion code, the title becomes the name of the first promotion in the
            // gateway data. When the promotion list is missing or empty, it falls back to the
            // card_promotion string.
            if (paymentCode == "visa_promotion") {
                selectedGatewayCode = gatewayState.value?.promotion?.getOrNull(0)?.name
                    ?: context.getString(R.string.card_promotion)
            }
        }
    }
    // TransactionTitle and ClosePageButton return composable lambdas that are invoked here.
    // TopAppBarActions returns a RowScope extension, which is why it is called with this.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { TransactionTitle(type)() },
                backgroundColor = White,
                navigationIcon = { ClosePageButton(context)() },
                actions = {
                    TopAppBarActions(
                        type,
                        selectPaymentMethodState,
                        expandedState,
                        showMerchantRefDialogState,
                        merchantReferenceState,
                    )(this)
                }
            )
        }
    ) { paddings ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 25.dp)
        ) {
            Column(
                modifier = Modifier
                    .padding(start = 16.dp, end = 16.dp, bottom = 5.dp)
                    .wrapContentHeight()
            ) {
                // The range check is inclusive at both ends. For SALE, 0.5 and 10000000 enable
                // confirm, but 0.49 does not.
                val amount = state.inputNumber.toDouble()
                if (min <= amount && amount <= max) {
                    buttonEnable = true
                    // Octopus amounts allow at most one decimal place
                    if (selectPaymentMethod == PaymentMethod.OCTOPUS_PAYFAC) {
                        // OCTOPUS_PAYFAC amounts may have at most one decimal digit. For example,
                        // "12.3" splits into ["12","3"] and stays enabled, "12.34" disables
                        // confirm, and "12." gives an empty second part and stays enabled.
                        val parts = state.inputNumber.split(".")
                        if (parts.size == 2 && parts[1].length > 1) {
                            buttonEnable = false
                        }
                    }
                }
                buttonBackgroundColor = if (buttonEnable) UIColor.primary else gray
                // The reference chip appears only while a reference is set. Its close button
                // clears both the reference and any error, which also hides the chip.
                if (merchantReference.isNotEmpty()) {
                    Box(
                        modifier = Modifier
                            .border(1.dp, UIColor.primary, RoundedCornerShape(4.dp))
                            .padding(
                                horizontal = 8.dp,
                                vertical = 4.dp
                            )
                            .align(alignment = Alignment.End)
                    ) {
                        Row(
                            modifier = Modifier.widthIn(max = 180.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // weight with fill = false lets the text shrink inside the 180dp row,
                            // so a long reference is cut off with an ellipsis while the close icon
                            // stays visible.
                            Text(
                                text = "ref: $merchantReference",
                                color = UIColor.primary,
                                fontSize = FontSize.small,
                                maxLines = 1,
                                softWrap = false,
                                overflow = TextOverflow.Ellipsis,
                                fontFamily = FontFamily(Font(R.font.font_colfax_regular)),
                                modifier = Modifier
                                    .weight(1f, fill = false)
                                    .padding(end = 8.dp)
                            )
                            Spacer(Modifier.width(8.dp))
                            IconButton(
                                onClick = {
                                    merchantReference = ""
                                    merchantRefError = null
                                },
                                modifier = Modifier.size(18.dp)
                            ) {
                                Icon(Icons.Filled.Close, contentDescription = null, tint = UIColor.primary)
                            }
                        }
                    }
                }
                // When filtering leaves no gateways, a disabled field shows the no-gateway message
                // in place of the dropdown. Confirm is still governed only by the amount check.
                if (gatewayList.isEmpty()) {
                    var message = stringResource(R.string.no_available_gateway)
                    OutlinedTextField(
                        value = message, onValueChange = {},
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 0.dp, vertical = 6.dp),
                        enabled = false,
                        textStyle = EditTextStyle,
                        label = {},
                        maxLines = 1,
                        colors = TextFieldDefaults.outlinedTextFieldColors(
                            unfocusedBorderColor = InputBorder
                        )
                    )
                } else {
                    // The expanded flag lives in isExpandedState, so the content can collapse the
                    // menu itself after a method is chosen.
                    ExposedDropdownMenuBox(
                        expanded = isExpanded,
                        onExpandedChange = { isExpanded = it }
                    ) {
                        ExposedDropdownMenuBoxContent(
                            isExpandedState,
                            selectedGatewayCodeState,
                            selectedGatewayCodeIconState,
                            gatewayList,
                            TAG,
                            type,
                            context,
                            selectPaymentMethodState,
                            merchantReferenceState,
                        )(this)
                    }
                }
                // Key presses go to KeyboardViewModel.onAction, which updates the state whose
                // inputNumber drives the range check above. The keyboard also receives the same
                // lower bound.
                Keyboard(
                    state,
                    onInput = viewModel::onAction,
                    minAmount = min,
                )
                Spacer(modifier = Modifier.height(10.dp))
                // Both the background color and the clickable follow buttonEnable. When confirm
                // returns null, nothing is launched and the page stays as it is.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .clip(RoundedCornerShape(10.dp))
                        .background(buttonBackgroundColor)
                        .clickable(
                            enabled = buttonEnable
                        ) {
                            inputPageViewModel.confirm(
                                context,
                                gatewayList,
                                state,
                                type,
                                selectPaymentMethod,
                                merchantReference,
                            )?.let { launcher.launch(it) }
                        }
                ) {
                    Text(
                        text = stringResource(R.string.button_confirm),
                        color = White,
                        fontSize = FontSize.large,
                        fontFamily = FontFamily(Font(R.font.font_colfax_medium)),
                        modifier = Modifier
                            .background(Transparent)
                            .align(alignment = Alignment.Center)
                            .padding(vertical = 12.dp)
                    )
                }
                // Leaves empty space below the confirm button at the bottom of the column.
                Spacer(modifier = Modifier.height(70.dp))
            }
        }
        // onDismiss does nothing, so only the confirm action closes the dialog. For
        // OCTOPUS_PAYFAC, confirming also finishes the host Activity.
        if (showErrorDialog) {
            CustomAlertDialog(
                onDismiss = {},
                onConfirm = {
                    showErrorDialog = false
                    if(selectPaymentMethod == PaymentMethod.OCTOPUS_PAYFAC) {
                        if (context is Activity) {
                            context.finish()
                        }
                    }
                },
                title = errorDialogTitle,
                message = errorDialogDetail
            )
        }
        // Always composed, with visibility controlled by show. onChange writes the reference as
        // the user types, so onUpdate only clears the error and closes, while onClear also empties
        // the reference.
        MerchantRefsDialog(
            show = showMerchantRefDialog,
            currentRef = merchantReference,
            currentRefError = merchantRefError,
            isUpdatingRef = false,
            onDismiss = {},
            onClear = {
                merchantReference = ""
                merchantRefError = null
                showMerchantRefDialog = false
            },
            onUpdate = {
                merchantRefError = null
                showMerchantRefDialog = false
            },
            onChange = {
                merchantReference = it
                merchantRefError = null
            }
        )
        // Shown while the initial gateway fetch effect runs; it disappears once the finally block
        // clears the flag.
        if (isLoading) {
            LoadingDialog()
        }
    }
}
