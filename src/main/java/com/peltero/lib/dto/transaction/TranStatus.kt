/*
 * The states a transaction summary can report for a transaction.
 */
package com.peltero.lib.dto.transaction

enum class TranStatus { APPROVED, ADJUSTED, DECLINED, VOIDED }
