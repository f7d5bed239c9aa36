/*
 * Text-change callback that writes each new string into the shared current-text state.
 */
package com.zentevan.posHybrid.pages

import androidx.compose.runtime.MutableState

private class SettingsInputSheetTextChanged(
    private val currentText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        currentText.value = it
    }
}
