/*
 * An immutable bottom-dock entry: a text label plus a drawable resource id.
 */
package com.cynenix.adapp.ui.screens

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Immutable

@Immutable
internal data class DockTab(val label: String, @DrawableRes val iconRes: Int)
