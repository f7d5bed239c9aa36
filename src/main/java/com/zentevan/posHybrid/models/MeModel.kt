package com.zentevan.posHybrid.models

/**
 * The logged-in profile with the settings the app reads after a login.
 */
data class MeModel(
    val firstName: String? = null,
    val lastName: String? = null,
    val canRefund: Boolean = false,
    val apiKey: String? = null,
    val companyId: String? = null,
    val store: StoreModel? = null,
    val merchantReferenceEnable: Boolean = false,
    val preAuthMinAmount: String? = null,
    val autoPrint: Boolean = false,
    val printOperatorName: Boolean = false,
)
