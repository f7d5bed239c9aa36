package com.zentevan.posHybrid.pages

/**
 * Discards every string; one shared instance, since it holds no state.
 */
internal object IgnoreStringInput: (String)-> Unit {
    override fun invoke(p1: String) {
        // Does nothing
    }
}
