package com.zentevan.posHybrid.models

import com.zentevan.posHybrid.constant.TransactionType

/**
 * What the card screen is asked to do; for a refund transactionId is the original's id.
 */
data class PaymentRequestData(
    val amount: String? = null,
    val currency: String? = null,
    val gatewayId: String? = null,
    val transactionType: TransactionType = TransactionType.SALE,
    val pinKey: String? = null,
    val transactionId: String? = null,
    val approvalCode: String? = null,
    val merchantReference: String? = null,
    val storeId: String? = null,
    val paymentMethod: String? = null,
)
