/*
 * Turns a Batch and its per-type transaction summaries into a BatchWithTranSummary, copying the
 * batch fields and deriving a BatchSummary of approved sales and refunds.
 */
package com.peltero.lib.dto.batch

import com.peltero.lib.dto.transaction.TranStatus
import com.peltero.lib.dto.transaction.TranType
import java.math.BigDecimal
import java.util.Currency

fun Batch.withTranSummary(tranSummaries: List<TranTypeSummary>): BatchWithTranSummary {
  return BatchWithTranSummary(
    batchId = this.batchId,
    batchNo = this.batchNo,
    batchStatus = this.batchStatus,
    batchMode = this.batchMode,
    profileId = this.profileId,
    acptId = this.acptId,
    merchantName = this.merchantName,
    providerMchId = this.providerMchId,
    primaryMid = this.primaryMid,
    primaryTid = this.primaryTid,
    currency = this.currency,
    hostMessageFormat = this.hostMessageFormat,
    tranSummaries = tranSummaries,
    batchSummary = tranSummaries.toBatchSummary(this.currency),
    createdAt = this.createdAt,
    updatedAt = this.updatedAt
  )
}

fun List<TranTypeSummary>.toBatchSummary(currency: Currency): BatchSummary {
  val approvedTrans =
    filter {
      // Only SALE, AUTH_COMP and INSTALL rows with status APPROVED or ADJUSTED are counted as
      // approved; any other type or status is left out.
      listOf(TranType.SALE, TranType.AUTH_COMP, TranType.INSTALL).contains(it.tranType) &&
        listOf(TranStatus.APPROVED, TranStatus.ADJUSTED).contains(it.tranStatus)
    }
  val refundsTrans =
    filter {
      // Only APPROVED refunds are counted; an ADJUSTED refund is excluded, unlike the approved
      // group above.
      it.tranType == TranType.REFUND && it.tranStatus == TranStatus.APPROVED
    }

  // Totals add absolute values, so a row stored as -10.00 adds 10.00, and an empty list gives zero
  // totals and counts.
  return BatchSummary(
    approvedCurrency = currency,
    approvedTranTotal = approvedTrans.sumOf { it.total.value.abs() },
    approvedTranCount = approvedTrans.sumOf { it.count },
    refundTotal = refundsTrans.sumOf { it.total.value.abs() },
    refundTranCount = refundsTrans.sumOf { it.count }
  )
}
