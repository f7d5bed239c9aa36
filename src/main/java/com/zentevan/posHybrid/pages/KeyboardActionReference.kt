package com.zentevan.posHybrid.pages

import com.zentevan.posHybrid.keyboard.KeyboardAction
import com.zentevan.posHybrid.keyboard.KeyboardViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to onAction on the given KeyboardViewModel. Arity 1 and the signature string
 * must match onAction's single KeyboardAction parameter.
 */
internal class KeyboardActionReference(
    receiver: KeyboardViewModel
) : FunctionReferenceImpl(
    1,
    receiver,
    KeyboardViewModel::class.java,
    "onAction",
    "onAction(Lcom/zentevan/posHybrid/keyboard/KeyboardAction;)V",
    0
), (KeyboardAction) -> Any? {
    override fun invoke(action: KeyboardAction) {
        val viewModel = receiver as KeyboardViewModel
        viewModel.onAction(action)
    }
}
