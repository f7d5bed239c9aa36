/*
 * Names the kinds of payment action as a serializable enum.
 */
package com.peltero.lib.dto.action

import kotlinx.serialization.Serializable

@Serializable
enum class ActionType { SALE, AUTH, REFUND, VOID, SETTLE }
