/*
 * A store's identity and contact details, with every field optional.
 */
package com.zentevan.posHybrid.models

data class StoreModel(
    val id: String? = null,
    val name: String? = null,
    val address: String? = null,
    val phone: String? = null,
)
