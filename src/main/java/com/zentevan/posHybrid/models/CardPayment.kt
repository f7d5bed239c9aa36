package com.zentevan.posHybrid.models

/**
 * A payment or refund with the card the reader read; the cloud checks the card against the gateway.
 */
data class CardPayment(
    val request: PaymentRequestData,
    val cardBrand: String,
    val cardNumber: String,
    val entryMode: String,
    val cardCurrency: String? = null,
)
