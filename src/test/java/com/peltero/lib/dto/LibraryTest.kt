/*
 * Tests the batch summary helpers and ActionRequest decoding, all in Hong Kong dollars. summary
 * builds a TranTypeSummary from a type, status, total string and count. The tests pass lists of
 * these to toBatchSummary and withTranSummary and compare the result with a BatchSummary built by
 * hand. They decode ActionRequest JSON with the default kotlinx Json.
 */
package com.peltero.lib.dto

import com.peltero.lib.dto.action.ActionRequest
import com.peltero.lib.dto.action.ActionType
import com.peltero.lib.dto.batch.Batch
import com.peltero.lib.dto.batch.BatchSummary
import com.peltero.lib.dto.batch.TranTypeSummary
import com.peltero.lib.dto.batch.toBatchSummary
import com.peltero.lib.dto.batch.withTranSummary
import com.peltero.lib.dto.common.Amount
import com.peltero.lib.dto.transaction.TranStatus
import com.peltero.lib.dto.transaction.TranType
import java.math.BigDecimal
import java.util.Currency
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class LibraryTest {
  private val hkd = Currency.getInstance("HKD")

  private fun summary(type: TranType, status: TranStatus, total: String, count: Int) =
    TranTypeSummary(type, status, Amount(BigDecimal(total), "HKD"), count)

  @Test
  fun summaryCountsApprovedSalesAndApprovedRefundsInAbsoluteValues() {
    val summaries = listOf(
      summary(TranType.SALE, TranStatus.APPROVED, "-5.00", 1),
      summary(TranType.AUTH_COMP, TranStatus.ADJUSTED, "3.00", 2),
      summary(TranType.INSTALL, TranStatus.APPROVED, "10.00", 1),
      summary(TranType.SALE, TranStatus.DECLINED, "99.00", 9),
      summary(TranType.AUTH, TranStatus.APPROVED, "50.00", 4),
      summary(TranType.REFUND, TranStatus.APPROVED, "-4.00", 1),
      summary(TranType.REFUND, TranStatus.ADJUSTED, "7.00", 1)
    )
    // Expected sale side: SALE -5.00 x1, AUTH_COMP ADJUSTED 3.00 x2 and INSTALL 10.00 x1, so 5 + 3
    // + 10 = 18.00 over 4 items. Refund side: REFUND APPROVED -4.00 gives 4.00 over 1. The
    // declined sale, the AUTH and the adjusted refund must be left out.
    assertEquals(
      BatchSummary(hkd, BigDecimal("18.00"), 4, BigDecimal("4.00"), 1),
      summaries.toBatchSummary(hkd)
    )
  }

  @Test
  fun emptySummaryIsZeroInTheCurrency() {
    // An empty list gives zero totals and counts but still carries the currency passed in.
    assertEquals(BatchSummary(hkd, BigDecimal.ZERO, 0, BigDecimal.ZERO, 0), emptyList<TranTypeSummary>().toBatchSummary(hkd))
  }

  @Test
  fun batchWithSummaryRecomputesIt() {
    val batch = Batch("b1", 7, "OPEN", "AUTO", "p1", "a1", "Shop", "m1", "mid", "tid", hkd, "ISO8583", "2026-01-01", "2026-01-02")
    val summaries = listOf(summary(TranType.SALE, TranStatus.APPROVED, "12.50", 2))
    // withTranSummary keeps the given summaries and derives batchSummary from them. Id, number and
    // update time stay as they were.
    val result = batch.withTranSummary(summaries)
    assertEquals(summaries, result.tranSummaries)
    assertEquals(BatchSummary(hkd, BigDecimal("12.50"), 2, BigDecimal.ZERO, 0), result.batchSummary)
    assertEquals(listOf("b1", 7, "2026-01-02"), listOf(result.batchId, result.batchNo, result.updatedAt))
  }

  @Test
  fun actionRequestDecodesWithOnlyItsType() {
    // Every field but actionType may be missing from the JSON, and the decoded value compares
    // equal as data.
    assertEquals(ActionRequest(ActionType.SALE), Json.decodeFromString<ActionRequest>("""{"actionType":"SALE"}"""))
    val refund = Json.decodeFromString<ActionRequest>(
      """{"actionType":"REFUND","amount":{"value":"12.30","currency":"HKD"},"originalActionId":"a1"}"""
    )
    assertEquals(BigDecimal("12.30"), refund.amount?.value)
    // A posReference absent from the JSON decodes as null.
    assertEquals("a1" to null, refund.originalActionId to refund.posReference)
  }
}
