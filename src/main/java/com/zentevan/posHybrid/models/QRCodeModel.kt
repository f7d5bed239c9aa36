package com.zentevan.posHybrid.models

/**
 * The store's payment QR code; content is the text the code encodes.
 */
data class QRCodeModel(
    val name: String? = null,
    val subtitleName: String? = null,
    val isFixedAmount: Boolean? = null,
    val amount: String? = null,
    val type: String? = null,
    val content: String? = null,
)
