/*
 * Logs in for a chosen store and, on success, moves on through navMain. It raises isLoading around
 * the API-key request, stores any returned data in meViewModel, saves the login method, then calls
 * navMain. On failure it only sets loginErrorMsg and does not navigate.
 */
package com.zentevan.posHybrid.pages

import android.app.Activity
import android.content.Context

import androidx.compose.runtime.MutableState

import com.zentevan.posHybrid.managers.InputPageManager
import com.zentevan.posHybrid.models.StoreModel
import com.zentevan.posHybrid.viewModel.LoginPageViewModel
import com.zentevan.posHybrid.viewModel.MeViewModel

suspend fun loginAndNavigate(
    loginPageViewModel: LoginPageViewModel,
    context: Context,
    store: StoreModel,
    isLoading: MutableState<Boolean>,
    meViewModel: MeViewModel,
    tag: String,
    targetContext: Context,
    activity: Activity,
    isNewUI: MutableState<Boolean>,
    loginErrorMsg: MutableState<String>
) {

    isLoading.value = true
    val res = loginPageViewModel.getApikey(context, store)
    // isLoading is cleared before the result is checked, so it ends up false on both the success
    // and the failure path.
    isLoading.value = false

    if (res.success) {
        // Null data skips the update, but navigation below still happens.
        res.data?.let {
            meViewModel.updateMe(it)
        }

        // Remember that the user logged in with a user name
        InputPageManager.saveLoginMethodSP(context, "loginMethodUserName")

        navMain(tag, context, isLoading, targetContext, activity, isNewUI)
    } else {
        loginErrorMsg.value = res.message.toString()
    }
}
