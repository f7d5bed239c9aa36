/*
 * Plain data holders that describe a settlement batch and its totals, with no behaviour of their
 * own. BatchWithTranSummary repeats every Batch field. It adds one TranTypeSummary per transaction
 * type and status pair, plus an overall BatchSummary.
 */
package com.peltero.lib.dto.batch

import com.peltero.lib.dto.common.Amount
import com.peltero.lib.dto.transaction.TranStatus
import com.peltero.lib.dto.transaction.TranType
import java.math.BigDecimal
import java.util.Currency

/**
 * One batch's identity, owner and host settings. Both timestamps are held as plain strings and are
 * not parsed.
 */
data class Batch(
  val batchId: String,
  val batchNo: Int,
  val batchStatus: String,
  val batchMode: String,
  val profileId: String,
  val acptId: String,
  val merchantName: String,
  val providerMchId: String,
  val primaryMid: String,
  val primaryTid: String,
  val currency: Currency,
  val hostMessageFormat: String,
  val createdAt: String,
  val updatedAt: String
)

/**
 * One total and count for a single type and status pair. The total carries its own currency text
 * inside Amount.
 */
data class TranTypeSummary(
  val tranType: TranType,
  val tranStatus: TranStatus,
  val total: Amount,
  val count: Int
)

/**
 * Approved and refund figures sit side by side, and only the approved figures name a currency.
 */
data class BatchSummary(
  val approvedCurrency: Currency,
  val approvedTranTotal: BigDecimal,
  val approvedTranCount: Int,
  val refundTotal: BigDecimal,
  val refundTranCount: Int
)

data class BatchWithTranSummary(
  val batchId: String,
  val batchNo: Int,
  val batchStatus: String,
  val batchMode: String,
  val profileId: String,
  val acptId: String,
  val merchantName: String,
  val providerMchId: String,
  val primaryMid: String,
  val primaryTid: String,
  val currency: Currency,
  val hostMessageFormat: String,
  val tranSummaries: List<TranTypeSummary>,
  val batchSummary: BatchSummary,
  val createdAt: String,
  val updatedAt: String
)
