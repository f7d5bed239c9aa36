package com.zentevan.posHybrid.pages

import com.zentevan.posHybrid.keyboard.KeyboardAction
import com.zentevan.posHybrid.keyboard.KeyboardViewModel

/**
 * Bound reference to onAction on the given KeyboardViewModel.
 */
internal class KeyboardActionReference(
    private val receiver: KeyboardViewModel
) : (KeyboardAction) -> Any? {
    override fun invoke(action: KeyboardAction) {
        receiver.onAction(action)
    }
}
