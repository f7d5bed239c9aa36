/*
 * A shared (String) -> Unit callback that ignores its argument.
 */
package com.zentevan.posHybrid.pages

internal object TransactionDetailNoOpStringHandler : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
