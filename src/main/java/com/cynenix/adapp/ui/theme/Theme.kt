/*
 * Wraps content in MaterialTheme with one of two fixed colour schemes, chosen only by the caller's
 * flag. Both schemes share primary, secondary and error.
 */
package com.cynenix.adapp.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

private val LightColors = lightColorScheme(
    primary = Primary,
    onPrimary = OnPrimary,
    secondary = Gold,
    background = PageBackground,
    surface = CardSurface,
    onBackground = TextPrimary,
    onSurface = TextPrimary,
    error = Error,
)

/**
 * Unlike LightColors, this scheme leaves onBackground and onSurface at Material's dark defaults.
 */
private val DarkColors = darkColorScheme(
    primary = Primary,
    onPrimary = OnPrimary,
    secondary = Gold,
    background = NightPageBackground,
    surface = NightCardSurface,
    error = Error,
)

@Composable
fun AppTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
}
