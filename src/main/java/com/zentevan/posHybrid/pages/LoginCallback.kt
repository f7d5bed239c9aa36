/*
 * Holds the six navMain arguments and passes them through unchanged on each invoke, so callers can
 * hand the navigation step around as a suspend () -> Unit value.
 */
package com.zentevan.posHybrid.pages

import android.app.Activity
import android.content.Context

import androidx.compose.runtime.MutableState

class LoginCallback(
    private val tag: String,
    private val context: Context,
    private val isLoading: MutableState<Boolean>,
    private val targetContext: Context,
    private val activity: Activity,
    private val isNewUI: MutableState<Boolean>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        navMain(tag, context, isLoading, targetContext, activity, isNewUI)
    }
}
