/*
 * The gateways and promotions offered to a store; InputPageManager links each promotion to a
 * gateway by gatewayCode.
 */
package com.zentevan.posHybrid.models

data class GatewayResponseModel(
    val gateways: List<Gateway>? = null,
    val promotion: List<Promotion>? = null,
) {
    data class Gateway(val code: String? = null, val name: String? = null)

    data class Promotion(val name: String? = null, val gatewayCode: String? = null)
}
