/*
 * The kinds of transaction that a batch summary groups totals by.
 */
package com.peltero.lib.dto.transaction

enum class TranType { SALE, AUTH, AUTH_COMP, INSTALL, REFUND, VOID }
