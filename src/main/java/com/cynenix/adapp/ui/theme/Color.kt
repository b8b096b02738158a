/*
 * Opaque ARGB colours (the 0xFF alpha byte) make up the app palette. Theme.kt builds its Material
 * colour schemes from them, and ColorAliases.kt re-exposes them under lower-case names. The night
 * and eye-care values are separate page, card and border colours for the question screen.
 */
package com.cynenix.adapp.ui.theme

import androidx.compose.ui.graphics.Color

// The app's one palette: a navy primary, warm gold accents, soft grey-blue surfaces.
val Primary = Color(0xFF3A6FD8)
val PrimaryDark = Color(0xFF2B4C82)
val PrimarySoft = Color(0xFFEAF0F9)
val OnPrimary = Color(0xFFFFFFFF)
val OnPrimaryDark = Color(0xFFB6C4D8)
val TextPrimary = Color(0xFF1E2A3A)
val TextSecondary = Color(0xFF5B6B82)
val TextHint = Color(0xFF9FB2CB)
val TextArrow = Color(0xFFB0BAC8)
val PageBackground = Color(0xFFF7F9FC)
val CardSurface = Color(0xFFFFFFFF)
val CardBorder = Color(0xFFE3E9F2)
val ElevatedSurface = Color(0xFFF0F3F8)
/**
 * NavSurface has the same value as PrimaryDark but is its own constant, so either one can change
 * without the other.
 */
val NavSurface = Color(0xFF2B4C82)
val Divider = Color(0xFFE8EDF3)
val Gold = Color(0xFFE0A81F)
val GoldSoft = Color(0xFFFFF5DC)
val Success = Color(0xFF2E9E5B)
val SuccessSoft = Color(0xFFE6F6EC)
val Warning = Color(0xFFF39C12)
val WarningSoft = Color(0xFFFEF3E0)
val Error = Color(0xFFE74C3C)
val ErrorSoft = Color(0xFFFDECEA)
val AccentSoft = Color(0xFFEEF3FD)
val AccentBorder = Color(0xFFC9D8F4)
val GradientStart = Color(0xFF5B8DEF)

// Question screen: night theme (warm dark) and eye-care theme (soft green).
val NightPageBackground = Color(0xFF12203A)
val NightCardSurface = Color(0xFF1C2B45)
val NightBorder = Color(0xFF2C3D5C)
val EyePageBackground = Color(0xFFE3EEDF)
val EyeCardSurface = Color(0xFFF5FAF8)
val EyeBorder = Color(0xFF5E8A5A)
