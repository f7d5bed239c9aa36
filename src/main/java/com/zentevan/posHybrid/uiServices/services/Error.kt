package com.zentevan.posHybrid.uiServices.services

/**
 * Failures the card screen reports to its caller by simple name.
 */
sealed class Error {
    object WrongGateway : Error()
    object MagStripeNotSupportPreAuth : Error()
    object TIKError : Error()
}
