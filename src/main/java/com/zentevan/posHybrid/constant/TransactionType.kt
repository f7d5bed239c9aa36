/*
 * The kinds of transaction a page can be opened for, each with its text.
 */
package com.zentevan.posHybrid.constant

enum class TransactionType(val type: String) {
    SALE("sale"),
    AUTH("auth"),
    TIPS("tips"),
    REFUND("refund"),
}
