/*
 * Draws the app's standard rounded button in the primary color, with a white label read from a
 * string resource, and calls onClick when it is pressed.
 */
package com.zentevan.posHybrid.viewComponents

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zentevan.posHybrid.ui.theme.FontSize
import com.zentevan.posHybrid.ui.theme.UIColor
import com.zentevan.posHybrid.ui.theme.White

// label and text are two names of the button's string resource
@Composable
fun ActionButton(
    modifier: Modifier = Modifier,
    label: Int = 0,
    text: Int = label,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // When enabled is false, the button uses the unknown color as its background and ignores
    // clicks.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(backgroundColor = UIColor.primary, disabledBackgroundColor = UIColor.unknown),
    ) {
        // Only text is read. It defaults to label, so a caller may pass either name, and text wins
        // when both are given.
        Text(text = stringResource(text), color = White, fontSize = FontSize.medium, modifier = Modifier.padding(vertical = 6.dp))
    }
}
