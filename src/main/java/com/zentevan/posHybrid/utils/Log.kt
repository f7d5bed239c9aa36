/*
 * Forwards debug and error messages with their tag to Android's Log.
 */
package com.zentevan.posHybrid.utils

object Log {
    fun d(tag: String, message: String) = android.util.Log.d(tag, message)

    fun e(tag: String, message: String) = android.util.Log.e(tag, message)
}
