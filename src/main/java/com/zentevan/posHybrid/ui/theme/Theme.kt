/*
 * Shared colors, font sizes and text styles, kept as top-level values and constant objects that
 * screens and view components read directly. UIColor groups the brand and transaction-status
 * colors with a nested pair of text colors. FontSize and TitleSize give sp sizes. The TextStyle
 * values at the bottom combine both, so changing a size or color here changes every style built
 * from it.
 */
package com.zentevan.posHybrid.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

val White = Color(0xFFFFFFFF)
val Transparent = Color.Transparent
val blue = Color(0xFF4D7BF3)
val gray = Color(0xFFB0B4BA)
val placeholder = Color(0xFF9E9E9E)
val InputBorder = Color(0xFFD0D5DD)

object UIColor {
    val primary = Color(0xFF2F5BEA)
    val success = Color(0xFF2E7D32)
    val refunded = Color(0xFFE65100)
    val pending = Color(0xFF1565C0)
    val failed = Color(0xFFC62828)
    val unknown = Color(0xFF616161)

    object Text {
        val dark = Color(0xFF1F2937)
        val light = Color(0xFF6B7280)
    }
}

object FontSize {
    val xSmall = 12.sp
    val small = 14.sp
    val medium = 16.sp
    val large = 18.sp
    val XXLarge = 28.sp
}

object TitleSize {
    val authorizeReaderTitleSize = 24.sp
}

val EditTextStyle = TextStyle(fontSize = FontSize.medium, color = UIColor.Text.dark)
val subtitleTextStyle = TextStyle(fontSize = FontSize.large, fontWeight = FontWeight.Bold, color = UIColor.Text.dark)
val TitleTextStyle = TextStyle(fontSize = FontSize.small, color = UIColor.Text.light)
/**
 * Both date styles copy EditTextStyle, so they keep its 16 sp size and dark base and change only
 * the color.
 */
val PaidDateTextStyle = EditTextStyle.copy(color = UIColor.success)
val RefundedDateTextStyle = EditTextStyle.copy(color = UIColor.refunded)
