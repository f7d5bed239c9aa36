/*
 * A no-op string callback that discards any value passed in.
 */
package com.zentevan.posHybrid.pages

internal object IgnoreStringInput: (String)-> Unit {
    override fun invoke(value: String) {
        // Does nothing
    }
}
