/*
 * Builds the login screen and runs the sign-in flow that moves the user from it into the app. The
 * user either enters an API key (typed or scanned) or a username and password. login() sends these
 * through LoginPageViewModel on an IO coroutine scope. A username login can come back as a store
 * list or as an MFA challenge. The challenge is confirmed in MFAConfirmSheet, which calls
 * getStoreForLogin, and that leads back to the same store-list handling. Every successful path
 * updates MeViewModel, records the login method through InputPageManager, and calls navMain().
 * navMain() may set up SoftPos first, then starts the next activity and finishes this one. Errors
 * from any coroutine are written to loginErrorMsg, which the composable shows as a toast once and
 * then clears.
 */
package com.zentevan.posHybrid.pages

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.MutableLiveData
import androidx.compose.runtime.livedata.observeAsState
import com.zentevan.posHybrid.IntegrationApp
import com.zentevan.posHybrid.MainActivity
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.constant.SoftPosResult
import com.zentevan.posHybrid.handler.PaymentHandler
import com.zentevan.posHybrid.managers.AppManager
import com.zentevan.posHybrid.managers.CameraManager
import com.zentevan.posHybrid.managers.InputPageManager
import com.zentevan.posHybrid.managers.LanguageManager
import com.zentevan.posHybrid.managers.UIModeManager
import com.zentevan.posHybrid.models.MFALoginResult
import com.zentevan.posHybrid.models.StoreModel
import com.zentevan.posHybrid.models.TokenModel
import com.zentevan.posHybrid.posApi.ConnectionMode
import com.zentevan.posHybrid.posApi.POSApiManager
import com.zentevan.posHybrid.services.CloudApi
import com.zentevan.posHybrid.ui.UIModeActivity
import com.zentevan.posHybrid.ui.theme.FontSize
import com.zentevan.posHybrid.ui.theme.TitleSize
import com.zentevan.posHybrid.ui.theme.UIColor
import com.zentevan.posHybrid.ui.theme.White
import com.zentevan.posHybrid.utils.Log
import com.zentevan.posHybrid.utils.Utils
import com.zentevan.posHybrid.utils.hasFrontCamera
import com.zentevan.posHybrid.viewComponents.ActionButton
import com.zentevan.posHybrid.viewComponents.CustomSelectionDialog
import com.zentevan.posHybrid.viewComponents.InputField
import com.zentevan.posHybrid.viewComponents.LoadingDialog
import com.zentevan.posHybrid.viewComponents.MFAConfirmSheet
import com.zentevan.posHybrid.viewComponents.ScannerSheet
import com.zentevan.posHybrid.viewComponents.StoreSelectionDialog
import com.zentevan.posHybrid.viewModel.LoginPageViewModel
import com.zentevan.posHybrid.viewModel.MeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun LoginPage(
    meViewModel: MeViewModel
) {
    val viewModel = LoginPageViewModel()
    val coroutineScope = CoroutineScope(Dispatchers.IO)
    val context = LocalContext.current
    val activity = Utils.findActivity(context)
    // Falls back to the plain context when no Activity is found, so navigation can still start. In
    // that case activity is null and the later finish() calls do nothing.
    val targetContext = activity ?: context

    var apiKeyInput by remember { mutableStateOf("") }
    var usernameInput by remember { mutableStateOf("") }
    var passwordInput by remember { mutableStateOf("") }
    // Holds the user's stores for StoreSelectionDialog. It is filled with postValue only when the
    // account has more than one store.
    val storeModels = remember { MutableLiveData<List<StoreModel>>() }

    val tag = "LoginPage"

    var isLoading by remember { mutableStateOf(false) }

    // These MutableState holders are passed to child sheets and dialogs so the children can close
    // themselves by setting them to false.
    val isSelectDialogShow = remember { mutableStateOf(false) }
    val isApiKeyScannerShown = remember { mutableStateOf(false) }
    val isMFAShown = remember { mutableStateOf(false) }
    val passwordFocus = remember { FocusRequester() }

    val languagesRepository = LanguageManager.current

    // Observed so the page recomposes when the app language changes
    val currentLocale by languagesRepository.observeAsState()
    val languageDialogState = remember { mutableStateOf(false) }

    // Only read by a log statement in navMain.
    val isNewUserInterface by remember { mutableStateOf(true) }
    // Written from coroutines on any path that fails. A non-empty value is shown as a toast during
    // the next composition and then reset to empty.
    var loginErrorMsg by remember { mutableStateOf("") }
    // Holds the MFA challenge body. MFAConfirmSheet is composed only while this is non-null.
    val tokenResponse = remember { mutableStateOf<TokenModel?>(null) }

    // Opened by the scan button when the device has a front camera, so the user can choose which
    // camera the scanner uses.
    val showCameraPreferencesDialog = remember { mutableStateOf(false) }

    // Initialises the payment SDK and enables SoftPos, reporting the outcome with toasts
    suspend fun initSoftPos() {
        try {
            // The finally block clears isLoading on every exit, including the early return after
            // an SDK failure.
            isLoading = true
            // initSdk returns a pair: first is a success flag and second is an optional message. A
            // null message falls back to the generic unknown-error string.
            val result = withContext(Dispatchers.IO) {
                PaymentHandler.initSdk(context.applicationContext as IntegrationApp)
            }
            Log.d(tag, "initSdk result: $result")
            if (!result.first) {
                val errorMsg = result.second ?: context.getString(R.string.error_unknown)
                Log.e(tag, "SDK init failed: $errorMsg")
                withContext(Dispatchers.Main) {
                    Toast.makeText(context.applicationContext, errorMsg, Toast.LENGTH_LONG).show()
                }
                // Returning here skips SoftPos enablement, and the saved SoftPos flag is left
                // unchanged.
                return
            }
            val softPosResult = withContext(Dispatchers.IO) {
                performSoftPosEnablement(context)
            }
            // The saved SoftPos flag becomes true on Success and false on Failure. Any other
            // result type saves nothing.
            if (softPosResult is SoftPosResult.Success) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(context.applicationContext, R.string.softpos_setup_success, Toast.LENGTH_LONG).show()
                    InputPageManager.saveSoftPos(context, true)
                }
            } else if (softPosResult is SoftPosResult.Failure) {
                withContext(Dispatchers.Main) {
                    Log.e(tag, "SoftPos enablement failed: ${softPosResult.errorMessage}")
                    Toast.makeText(context.applicationContext, softPosResult.errorMessage, Toast.LENGTH_LONG).show()
                    InputPageManager.saveSoftPos(context, false)
                }
            }
        } catch (e: Exception) {
            // Exceptions are reported but not rethrown, so navMain always goes on to navigate,
            // whatever the SoftPos setup outcome.
            Log.e(tag, "Error during initial setup: ${e.message}")
            withContext(Dispatchers.Main) {
                Toast.makeText(context.applicationContext, e.message, Toast.LENGTH_LONG).show()
            }
        } finally {
            isLoading = false
            Log.d(tag, "InfoPage: isLoading set to false in finally block")
        }
    }

    suspend fun navMain() {
        // SoftPos setup runs before navigation and is awaited, so the loading dialog stays up
        // until it finishes.
        if (AppManager.isPlayVersion()) {
            initSoftPos()
        }
        // Starting activities and finishing the current one are done on the main thread.
        withContext(Dispatchers.Main) {
            Log.d(this.javaClass.name, "isNewUI: $isNewUserInterface")
            Log.d(
                this.javaClass.name,
                "POSApiManager.settings.connectionMode: ${POSApiManager.settings.connectionMode.value}"
            )
            // Any connection mode other than HTTP is routed by the saved UI mode: true opens
            // SimpleHomeActivity and false opens UIModeActivity. HTTP mode always opens
            // MainActivity.
            if (POSApiManager.settings.connectionMode.value != ConnectionMode.HTTP) {
                val intent = if (UIModeManager.loadMode(targetContext)) {
                    Intent(targetContext, SimpleHomeActivity::class.java)
                } else {
                    Intent(targetContext, UIModeActivity::class.java)
                }
                // Passing 0 for both the enter and exit animation resources switches screens
                // without a transition animation.
                val options = ActivityOptions.makeCustomAnimation(targetContext, 0, 0)
                targetContext.startActivity(intent, options.toBundle())
                // Finishing removes the login screen from the back stack, so Back does not return
                // to it after sign-in.
                activity?.finish()
            } else {
                val intent = Intent(targetContext, MainActivity::class.java)
                val options = ActivityOptions.makeCustomAnimation(targetContext, 0, 0)
                targetContext.startActivity(intent, options.toBundle())
                activity?.finish()
            }
        }
    }

    // A single store logs in directly; several stores open the store selection dialog
    suspend fun handleStoreListResponse(
        response: CloudApi.Res<List<StoreModel>>,
        meViewModel: MeViewModel,
        storeList: MutableLiveData<List<StoreModel>>,
        isSelectDialogShow: MutableState<Boolean>,
        loginMethod: String,
        onSuccess: suspend () -> Unit
    ) {
        if (!response.success) {
            // A failed response puts its message in loginErrorMsg. A null message becomes the text
            // "null" because of toString().
            loginErrorMsg = response.message.toString()
            return
        }
        if (response.data.isNullOrEmpty()) {
            loginErrorMsg = "No Offline store assigned to this user"
            return
        }
        // Empty and null lists are handled above, so reaching here means two or more stores.
        // postValue is used because this runs on an IO coroutine.
        if (response.data.size != 1) {
            storeList.postValue(response.data)
            isSelectDialogShow.value = true
            return
        }
        isLoading = true
        // With exactly one store, its API key is fetched directly. The login method is saved and
        // onSuccess is run only when that fetch succeeds.
        val result = viewModel.getApikey(context, response.data[0])
        isLoading = false
        if (result.success) {
            result.data?.let { meViewModel.updateMe(it) }
            InputPageManager.saveLoginMethodSP(context, loginMethod)
            onSuccess()
        } else {
            loginErrorMsg = result.message.toString()
        }
    }

    fun login() {
        // Runs on the IO scope. The state writes below are picked up by composition through
        // Compose snapshot state.
        coroutineScope.launch {
            // A non-blank API key takes precedence: username and password are ignored even if they
            // are filled in. The key is trimmed before it is sent.
            if (apiKeyInput.isNotBlank()) {
                isLoading = true
                val response = viewModel.apiKeyLogin(context, apiKeyInput.trim())
                isLoading = false
                if (response.success) {
                    response.data?.let { meViewModel.updateMe(it) }
                    InputPageManager.saveLoginMethodSP(context, "loginMethodApiKey")
                    navMain()
                } else {
                    loginErrorMsg = response.message.toString()
                }
            } else {
                // The username path does not show the loading dialog around this call. It is shown
                // only later, while handleStoreListResponse fetches a key.
                val result = viewModel.usernameLogin(usernameInput, passwordInput, null, null)
                if (result is MFALoginResult.StoreListResult) {
                    handleStoreListResponse(
                        result.response, meViewModel, storeModels, isSelectDialogShow,
                        "loginMethodUserName"
                    ) {
                        navMain()
                    }
                } else if (result is MFALoginResult.TokenResult) {
                    val response = result.response
                    // Only the MFA_CHALLENGE_REQUIRED code is acted on here. It stores the
                    // challenge body and opens the confirmation sheet.
                    if (response.body()?.code == "MFA_CHALLENGE_REQUIRED") {
                        tokenResponse.value = response.body()
                        isMFAShown.value = true
                    }
                }
            }
        }
    }

    // Called with the access token returned by MFAConfirmSheet. The store list it gets back is
    // handled exactly like a store list from a direct username login.
    fun getStoreForLogin(accessToken: String) {
        coroutineScope.launch {
            val response = viewModel.storeLogin(accessToken)
            handleStoreListResponse(
                response, meViewModel, storeModels, isSelectDialogShow,
                "loginMethodUserName"
            ) {
                navMain()
            }
        }
    }

    // Runs during composition. Resetting the message causes one more recomposition with an empty
    // string, so each message is toasted only once.
    if (loginErrorMsg.isNotEmpty()) {
        Toast.makeText(context.applicationContext, loginErrorMsg, Toast.LENGTH_LONG).show()
        loginErrorMsg = ""
    }

    // Later children of this Box draw above earlier ones, so the sheets and dialogs declared after
    // the main column overlay the form.
    Box(
        Modifier
            .fillMaxSize()
            .background(White)
    ) {
        Image(
            painter = painterResource(R.drawable.bg_login),
            modifier = Modifier
                .align(alignment = Alignment.TopEnd)
                .padding(top = 30.dp),
            contentDescription = null
        )
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .align(Alignment.End)
                ) {
                    IconButton(
                        onClick = {
                            languageDialogState.value = true
                        },
                        content = {
                            Text(stringResource(R.string.language), color = UIColor.primary)
                        })
                }
                // The Play version shows the horizontal app logo and other builds show the other
                // logo. With the spacer below, this image takes 5 of the 5.5 weight units of the
                // column's leftover height.
                Image(
                    painter = painterResource(
                        if (AppManager.isPlayVersion()) {
                            R.drawable.app_logo_horizontal
                        } else R.drawable.logo_zentevan_new
                    ),
                    modifier = Modifier
                        .fillMaxWidth(0.6f)
                        .align(Alignment.CenterHorizontally)
                        .weight(5f),
                    contentDescription = null
                )
                Spacer(modifier = Modifier.weight(0.5f))
                // Title
                Text(
                    text = stringResource(R.string.authorize_reader),
                    fontSize = TitleSize.authorizeReaderTitleSize,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .padding(
                            bottom = 21.dp
                        )
                )

                Text(
                    text = stringResource(R.string.login_description),
                    modifier = Modifier
                        .padding(bottom = 14.dp),
                    fontSize = FontSize.xSmall,
                    color = UIColor.Text.light

                )
                // When there is no front camera, the back camera (direction 1) is set and the
                // scanner opens at once. Otherwise the user is asked to pick a camera first.
                InputField (
                    label = R.string.login_api_key,
                    onScanClick = {

                        val hasFrontCamera = context.hasFrontCamera

                        if (!hasFrontCamera) {

                            Log.d(tag, "---------- No front camera ----------")

                            CameraManager.setCameraDirection(context, 1)

                            isApiKeyScannerShown.value = true

                        } else {
                            showCameraPreferencesDialog.value = true
                        }


                    },
                    icon = R.drawable.ic_scan,
                    value = apiKeyInput,
                    onValueChange = { input ->
                        apiKeyInput = input
                    }
                )
                // On devices where isPaxModelIM30OrIM25 is true, the username and password fields
                // are not shown, so only API key login is offered.
                if (Utils.isPaxModelIM30OrIM25().not()) {
                    Row(
                        modifier = Modifier,
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Divider(
                            modifier = Modifier
                                .weight(1f)
                                .wrapContentHeight(Alignment.CenterVertically)
                        )
                        Text(
                            text = stringResource(R.string.login_or),
                            fontSize = FontSize.xSmall,
                            color = UIColor.Text.light,
                            modifier = Modifier.padding(5.dp)
                        )
                        Divider(modifier = Modifier.weight(1f))
                    }

                    InputField (
                        label = R.string.login_usename,
                        value = usernameInput,
                        onValueChange = { input ->
                            usernameInput = input
                        },
                        keyboardActions = KeyboardActions(onDone = { passwordFocus.requestFocus() })
                    )
                    InputField (
                        label = R.string.login_password,
                        value = passwordInput,
                        onValueChange = { input ->
                            passwordInput = input
                        },
                        keyboardType = KeyboardType.Password,
                        modifier = Modifier.focusRequester(passwordFocus)
                    )
                }
                Column(modifier = Modifier.align(Alignment.Start)) {
                    Spacer(Modifier.height(16.dp))
                    // The button is enabled when the API key is non-blank, or when both username
                    // and password are non-blank. Example: key "", user "a", password "" gives
                    // !(true && (false || true)) = false, so the button is disabled.
                    ActionButton(
                        label = R.string.login,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !(apiKeyInput.isBlank() && (usernameInput.isBlank() || passwordInput.isBlank()))
                    ){
                        login()
                    }
                }

            }
        }

        tokenResponse.value?.let {
            MFAConfirmSheet(isMFAShown, usernameInput, passwordInput, tokenResponse) { token ->
                getStoreForLogin(token)
            }
        }

        if (isLoading) {
            LoadingDialog()
        }

        // A scanned value replaces whatever is in the API key field.
        ScannerSheet(isApiKeyScannerShown) { input ->
            apiKeyInput = input
        }

        // Picking a store repeats the single-store path: fetch its API key, update MeViewModel,
        // save the username login method, then navigate.
        StoreSelectionDialog(stringResource(R.string.select_a_store), storeModels, isSelectDialogShow) { store ->
            coroutineScope.launch {
                isLoading = true
                val response = viewModel.getApikey(context, store)
                isLoading = false
                if (response.success) {
                    response.data?.let { meViewModel.updateMe(it) }
                    InputPageManager.saveLoginMethodSP(context, "loginMethodUserName")
                    navMain()
                } else {
                    loginErrorMsg = response.message.toString()
                }
            }
        }

        // The language is saved first. The app restarts after a one-second delay on the main
        // looper so the new locale applies to every screen.
        LanguageDialog(languageDialogState) { locale ->
            LanguageManager.setLanguage(locale, context)
            // Restart shortly after so the new language is applied everywhere
            Handler(Looper.getMainLooper()).postDelayed({
                AppManager.restartApp(context)
            }, 1000L)
        }

        // Shares isApiKeyScannerShown with the scan button, so choosing a camera opens the same
        // ScannerSheet.
        CameraPreferencesSelection(context, showCameraPreferencesDialog, isApiKeyScannerShown)
    }
}

/**
 * Shows a non-cancelable dialog for choosing the front or back camera before the API key scanner
 * opens. A selection saves the camera direction through CameraManager, closes this dialog, and
 * sets showCodeScanDialog to true. Dismissing only closes the dialog, so the scanner does not
 * open. The option order must match the index mapping in onSelect.
 */
@Composable
fun CameraPreferencesSelection(
    context: Context,
    showDialog: MutableState<Boolean>,
    showCodeScanDialog: MutableState<Boolean>
) {
    val tag = "LoginPage"
    val options = listOf(
        stringResource(R.string.dialog_front_camera),
        stringResource(R.string.dialog_back_camera)
    )
    Log.d(tag, context.hasFrontCamera.toString())

    CustomSelectionDialog(
        showDialog = showDialog.value,
        title = stringResource(R.string.dialog_camera_preferences_title),
        options = options,
        onSelect = { index ->
            Log.d(tag, "---------- camera preference selected: $index ----------")
            // 0 selects the front camera, 1 the back camera
            when (index) {
                0 -> CameraManager.setCameraDirection(context, 0)
                1 -> CameraManager.setCameraDirection(context, 1)
            }
            showDialog.value = false
            showCodeScanDialog.value = true
        },
        onDismiss = {
            showDialog.value = false
        },
        cancelable = false
    )
}
