/*
 * A callback that stores each Boolean it receives in the wrapped expanded state.
 */
package com.zentevan.posHybrid.pages

import androidx.compose.runtime.MutableState

internal class SetExpandedState(
    private val isExpanded: MutableState<Boolean>
): (Boolean)-> Unit{
    override fun invoke(expanded: Boolean) {
        isExpanded.value = expanded
    }
}
