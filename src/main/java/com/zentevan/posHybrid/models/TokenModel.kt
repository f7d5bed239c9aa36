package com.zentevan.posHybrid.models

/**
 * Answer of a user name login: an access token, or a code such as "MFA_CHALLENGE_REQUIRED" with
 * the session the MFA step sends back.
 */
data class TokenModel(
    val code: String? = null,
    val message: String? = null,
    val session: String? = null,
    val accessToken: String? = null,
)
