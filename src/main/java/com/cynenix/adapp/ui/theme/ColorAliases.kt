package com.cynenix.adapp.ui.theme

// The lower-case names the screens read: one definition (Color.kt) serves both spellings.
// A file of their own, since getPrimary() would clash with Primary's getter on the JVM.
val primary get() = Primary
val primaryDark get() = PrimaryDark
val primarySoft get() = PrimarySoft
val onPrimary get() = OnPrimary
val onPrimaryDark get() = OnPrimaryDark
val textPrimary get() = TextPrimary
val textSecondary get() = TextSecondary
val textHint get() = TextHint
val textArrow get() = TextArrow
val pageBackground get() = PageBackground
val cardSurface get() = CardSurface
val cardBorder get() = CardBorder
val elevatedSurface get() = ElevatedSurface
val navSurface get() = NavSurface
val divider get() = Divider
val gold get() = Gold
val goldSoft get() = GoldSoft
val success get() = Success
val successSoft get() = SuccessSoft
val warning get() = Warning
val error get() = Error
val errorSoft get() = ErrorSoft
val accentSoft get() = AccentSoft
val accentBorder get() = AccentBorder
val gradientStart get() = GradientStart
