/*
 * Wraps the app's content in a Material 3 dark color scheme whose primary color is the blue
 * accent, with white content on it.
 */
package com.example.visitasc.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Used as the theme's primary color.
 */
val ColorBlueAccent = Color(0xFF2563EB)

/**
 * Dark theme of the app; the screens draw their own dark backgrounds on top of it.
 */
@Composable
fun VisitascTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(primary = ColorBlueAccent, onPrimary = Color.White),
        content = content
    )
}
