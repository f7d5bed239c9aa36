/*
 * Packages a navMain call as a suspend () -> Unit value: the constructor captures all six
 * arguments so the call can run later.
 */
package com.zentevan.posHybrid.pages

import android.app.Activity
import android.content.Context

import androidx.compose.runtime.MutableState

class GetStoreForLoginCallback(
    private val tag: String,
    private val context: Context,
    private val isLoading: MutableState<Boolean>,
    private val targetContext: Context,
    private val activity: Activity,
    private val isNewUI: MutableState<Boolean>,
) : suspend () -> Unit {
    /**
     * Each invocation repeats the same navMain call with the captured values.
     */
    override suspend fun invoke() {
        navMain(tag, context, isLoading, targetContext, activity, isNewUI)
    }
}
