/*
 * Describes a transaction with nested detail records and turns it into receipt text lines.
 * toReceiptBody copies fields into fixed lines. It adds optional lines only when their source
 * value is present.
 */
package com.zentevan.posHybrid.models

/**
 * A transaction as the cloud returns it; every field may be missing.
 */
data class TransactionModel(
    val id: String? = null,
    val transactionId: String? = null,
    val storeId: String? = null,
    val amount: String? = null,
    val currency: String? = null,
    val status: String? = null,
    val gatewayCode: String? = null,
    val switchedGatewayCode: String? = null,
    val paxAllowRefund: Boolean = false,
    val merchantReference: String? = null,
    val authServiceType: String? = null,
    val walletType: String? = null,
    val tips: String? = null,
    val voucherNum: String? = null,
    val payer: String? = null,
    val forex: Double? = null,
    val refunded: String? = null,
    val afterRefund: String? = null,
    val createdAt: String? = null,
    val paidAt: String? = null,
    val refundedAt: String? = null,
    val user: User? = null,
    val dcc: Dcc? = null,
    val authorization: Authorization? = null,
    val refundDetails: RefundDetails? = null,
    val failDetails: FailDetails? = null,
    val printData: PrintData? = null,
    val promotionTransaction: PromotionTransaction? = null,
) {
    /**
     * These field names use snake_case, unlike every other field in this model.
     */
    data class User(val first_name: String? = null, val last_name: String? = null, val can_refund: Boolean? = null)

    data class Dcc(
        val amountQuote: String? = null,
        val currencyQuote: String? = null,
        val currencyBase: String? = null,
        val conversionRate: String? = null,
        val markupPercentage: String? = null,
        val refundAmountQuote: String? = null,
    )

    data class Authorization(val authorizationId: String? = null, val returnUrl: String? = null)

    data class RefundDetails(val firstName: String? = null, val lastName: String? = null, val remark: String? = null)

    data class FailDetails(val remark: String? = null)

    /**
     * Only cardId is printed by toReceiptBody; the other fields are carried but unused there.
     */
    data class PrintData(
        val means: String? = null,
        val cardId: String? = null,
        val receiptId: String? = null,
        val remainingValue: String? = null,
        val transactionTime: String? = null,
    )

    data class PromotionTransaction(
        val promotionDisplay: String? = null,
        val amountOriginal: String? = null,
        val amountPromotionDiscount: String? = null,
    )
}

/**
 * What the receipt screen shows and prints, one text line each.
 */
data class ReceiptBody(val isCopy: Boolean, val transactionType: String, val lines: List<String>)

/**
 * The six fixed lines always appear, and a null value prints as the text null, as in "Gateway:
 * null". Optional lines that evaluate to null are dropped by listOfNotNull. Take isCopy false,
 * type "sale", amount "10.00" and currency "HKD": the body starts "*** ORIGINAL ***", "SALE", and
 * its amount line reads "Amount: 10.00 HKD".
 */
fun TransactionModel.toReceiptBody(isCopy: Boolean, transactionType: String, printOperatorName: Boolean) =
    ReceiptBody(
        isCopy,
        transactionType,
        listOfNotNull(
            if (isCopy) "*** COPY ***" else "*** ORIGINAL ***",
            transactionType.uppercase(),
            "Transaction: $transactionId",
            "Gateway: $gatewayCode",
            "Amount: $amount $currency",
            "Status: $status",
            paidAt?.let { "Paid at: $it" },
            merchantReference?.takeIf { it.isNotEmpty() }?.let { "Ref: $it" },
            printData?.cardId?.let { "Card: $it" },
            user?.takeIf { printOperatorName }?.let { "Operator: ${it.first_name} ${it.last_name}" },
        ),
    )
