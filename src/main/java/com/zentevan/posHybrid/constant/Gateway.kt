/*
 * Lists the known payment gateways. It maps each gateway code to a display name and to the payment
 * method it is grouped under.
 */
package com.zentevan.posHybrid.constant

/**
 * A gateway's code, the name shown for it and the payment method it is offered under.
 */
enum class Gateway(val code: String, val displayName: String, val method: PaymentMethod) {
    VISA_MASTER("visa_master", "Visa / Mastercard", PaymentMethod.CARD),
    UNIONPAY("unionpay", "UnionPay", PaymentMethod.UNION_PAY),
    /**
     * All three UnionPay card gateways share UNION_PAY, so they land in one menu group.
     */
    UNIONPAY_V2("unionpay_v2", "UnionPay V2", PaymentMethod.UNION_PAY),
    UNIONPAY_ACQ("unionpay_acq", "UnionPay ACQ", PaymentMethod.UNION_PAY),
    UNIONPAY_CUSTOMER_CODE("unionpay_customer_code", "UnionPay QR", PaymentMethod.QR_CODE),
    UNIONPAY_CUSTOMER_PRESENTED_CODE("unionpay_customer_presented_code", "UnionPay QR (customer)", PaymentMethod.QR_CODE),
    OCTOPUS("octopus", "Octopus", PaymentMethod.OCTOPUS),
    OCTOPUS_PAYFAC("octopus_payfac", "Octopus PayFac", PaymentMethod.OCTOPUS_PAYFAC),
    VISA_SOFT_POS("visa_soft_pos", "Visa SoftPOS", PaymentMethod.CARD),
    MASTER_SOFT_POS("master_soft_pos", "Mastercard SoftPOS", PaymentMethod.CARD),
    FPS("fps", "FPS", PaymentMethod.FPS);

    companion object {
        /**
         * Matches the code exactly, with case counting. A null or unknown code gives null, which
         * AppManager turns into a fallback and InputPageManager turns into a dropped gateway.
         */
        fun of(code: String?): Gateway? = entries.find { it.code == code }
    }
}
