/*
 * A text-change callback that ignores every string it receives.
 */
package com.zentevan.posHybrid.pages

private object NoOpTextChange : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
