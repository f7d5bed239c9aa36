/*
 * Serializable request: an action type plus an optional amount, originalActionId and posReference,
 * all null by default.
 */
package com.peltero.lib.dto.action

import com.peltero.lib.dto.common.Amount
import kotlinx.serialization.Serializable

@Serializable
data class ActionRequest(
  val actionType: ActionType,
  val amount: Amount? = null,
  val originalActionId: String? = null,
  val posReference: String? = null
)
