/*
 * Offers LanguageManager.languages in a selection dialog that is shown while state is true.
 * Choosing an entry or dismissing the dialog hides it, and a choice also passes the matching
 * Locale to onSelect.
 */
package com.zentevan.posHybrid.pages

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.managers.LanguageManager
import com.zentevan.posHybrid.viewComponents.CustomSelectionDialog
import java.util.Locale

// Each language is offered under its own name
@Composable
fun LanguageDialog(state: MutableState<Boolean>, onSelect: (Locale) -> Unit) {
    CustomSelectionDialog(
        showDialog = state.value,
        title = stringResource(R.string.language),
        options = LanguageManager.languages.map { it.getDisplayName(it) },
        onSelect = { index ->
            state.value = false
            onSelect(LanguageManager.languages[index])
        },
        onDismiss = { state.value = false },
    )
}
