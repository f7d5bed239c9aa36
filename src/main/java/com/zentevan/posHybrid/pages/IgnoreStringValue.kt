/*
 * A shared no-op (String) -> Unit that drops every value it receives.
 */
package com.zentevan.posHybrid.pages

internal object IgnoreStringValue: (String)-> Unit {
    override fun invoke(value: String) {
        // Does nothing
    }
}
