/*
 * Callback that assigns each incoming Boolean to the shared isLoading state.
 */
package com.zentevan.posHybrid.pages

import androidx.compose.runtime.MutableState

internal class LoadingSetter4(private val isLoading: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(loading: Boolean) {
        isLoading.value = loading
    }
}
