/*
 * Suspends while the scaffold's bottom sheet animates to expanded; being private, it is callable
 * only within this file.
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api

@OptIn(ExperimentalMaterial3Api::class)
private suspend fun expandBottomSheet(
    scaffoldState: BottomSheetScaffoldState
) {
    scaffoldState.bottomSheetState.expand()
}
