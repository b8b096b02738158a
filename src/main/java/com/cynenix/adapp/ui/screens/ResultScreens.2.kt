package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary

/**
 * Pops every entry above the existing "home" entry without removing it, so the result screens
 * leave the back stack.
 */
private fun NavController.navigateHome() {
    navigate("home") { popUpTo("home") }
}

/**
 * Clears the result screen from the back stack, so Back from the wrong question returns to "home".
 * The index is built into the route path.
 */
private fun NavController.navigateToWrongQuestion(index: Int) {
    navigate("question/wrong/$index") { popUpTo("home") }
}

@Composable
private fun ExamStatItem(label: String, value: String, valueColor: Color = textPrimary, modifier: Modifier = Modifier) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = valueColor, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(label, color = textSecondary, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
    }
}

@Composable
private fun ResultSideStat(label: String, value: String, valueColor: Color = textPrimary) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = textHint, fontSize = 11.sp)
        Spacer(modifier = Modifier.width(8.dp))
        Text(value, color = valueColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
