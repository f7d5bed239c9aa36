/*
 * The outcome of a SoftPOS operation: success, or failure with a message.
 */
package com.zentevan.posHybrid.constant

sealed class SoftPosResult {
    object Success : SoftPosResult()
    data class Failure(val errorMessage: String) : SoftPosResult()
}
