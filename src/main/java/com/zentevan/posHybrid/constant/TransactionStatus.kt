/*
 * Transaction statuses, each with the status text that AppManager matches exactly to choose a
 * colour, an icon and a title.
 */
package com.zentevan.posHybrid.constant

enum class TransactionStatus(val status: String) {
    PAID("paid"),
    CAPTURED("captured"),
    AUTHORIZED("authorized"),
    PAID_WITH_TIPS("paid_with_tips"),
    PARTIAL_REFUNDED("partial_refunded"),
    REFUNDED("refunded"),
    CANCELLED("cancelled"),
    FAILED("failed"),
    PENDING("pending"),
    PRE_CREATED("pre_created"),
}
