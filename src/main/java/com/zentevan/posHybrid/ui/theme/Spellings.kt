package com.zentevan.posHybrid.ui.theme

// The files write some values in two spellings; these refer to the ones in Theme.kt

val white = White
val transparent = Transparent
val inputBorder = InputBorder
val editTextStyle = EditTextStyle
