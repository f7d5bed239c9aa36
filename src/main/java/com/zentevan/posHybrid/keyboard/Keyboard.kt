/*
 * An amount keypad built in Compose. KeyboardViewModel holds the typed amount as a string and
 * edits it on each key press. The stateless Keyboard composable draws that string above a four-row
 * key grid with a clear key beside it. The caller passes the view model's state in and routes
 * onInput to onAction, so each press yields a new KeyboardState and a redraw.
 */
package com.zentevan.posHybrid.keyboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import com.zentevan.posHybrid.ui.theme.FontSize
import com.zentevan.posHybrid.ui.theme.UIColor
import com.zentevan.posHybrid.ui.theme.gray

/**
 * Starts at "0", which onAction treats as empty: the next digit replaces it.
 */
data class KeyboardState(val inputNumber: String = "0")

sealed class KeyboardAction {
    data class Number(val number: Int) : KeyboardAction()
    object Dot : KeyboardAction()
    object Delete : KeyboardAction()
    object Clear : KeyboardAction()
}

class KeyboardViewModel : ViewModel() {
    /**
     * This is Compose state with a private setter. Only onAction can change the amount, and any
     * composable that reads it recomposes.
     */
    var state by mutableStateOf(KeyboardState())
        private set

    /**
     * The amount stays a number: at most 8 digits before the point and 2 after it, no leading zero,
     * and "0" once everything is deleted.
     */
    fun onAction(action: KeyboardAction) {
        val input = state.inputNumber
        val next = when (action) {
            is KeyboardAction.Number -> when {
                // Replacing "0" keeps out leading zeros: "0" then 5 gives "5", and "0" then 0
                // stays "0".
                input == "0" -> action.number.toString()
                // Once two decimals exist, further digits are ignored: "12.34" then 5 stays
                // "12.34".
                input.contains('.') && input.substringAfter('.').length >= 2 -> input
                // The 8-character cap counts only while there is no point. "12345678" then 9 is
                // ignored, but "12345678." then 9 gives "12345678.9".
                !input.contains('.') && input.length >= 8 -> input
                else -> input + action.number
            }
            // "0" then Dot gives "0.", and any second point is ignored.
            KeyboardAction.Dot -> if (input.contains('.')) input else "$input."
            // Deleting the last character falls back to "0": "5" gives "0", and "0." also gives
            // "0".
            KeyboardAction.Delete -> input.dropLast(1).ifEmpty { "0" }
            KeyboardAction.Clear -> "0"
        }
        state = state.copy(inputNumber = next)
    }
}

/**
 * The amount, grey while below minAmount, over the keys.
 */
@Composable
fun Keyboard(state: KeyboardState, onInput: (KeyboardAction) -> Unit, minAmount: Float) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = state.inputNumber,
                fontSize = 40.sp,
                color = if (state.inputNumber.toDouble() < minAmount) gray else UIColor.Text.dark,
                modifier = Modifier.weight(1f).padding(vertical = 12.dp),
            )
            // The clear key takes a plain Modifier, so it keeps its own width beside the weighted
            // amount text.
            Key("C", Modifier) { onInput(KeyboardAction.Clear) }
        }
        listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf(".", "0", "⌫")).forEach { row ->
            Row(horizontalArrangement = Arrangement.SpaceEvenly) {
                row.forEach { key ->
                    Key(key, Modifier.weight(1f)) {
                        // Maps each label to an action, and the digit labels "0" to "9" become
                        // Number through toInt.
                        onInput(
                            when (key) {
                                "." -> KeyboardAction.Dot
                                "⌫" -> KeyboardAction.Delete
                                else -> KeyboardAction.Number(key.toInt())
                            },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun Key(text: String, modifier: Modifier, onClick: () -> Unit) {
    // clickable is applied before padding, so the 14 dp of padding is inside the tappable area.
    Box(modifier = modifier.clickable(onClick = onClick).padding(14.dp), contentAlignment = Alignment.Center) {
        Text(text = text, fontSize = FontSize.XXLarge, color = UIColor.Text.dark)
    }
}
