package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.cynenix.adapp.data.model.PracticeMode
import com.cynenix.adapp.ui.theme.TextPrimary
import com.cynenix.adapp.ui.theme.TextSecondary
import java.net.URLEncoder

// Display title for a practice type code; unknown codes fall back to a generic title.
private fun titleOf(practiceType: String): String = when (practiceType) {
    "order" -> "顺序练习"
    "sprint" -> "冲刺练习"
    "high" -> "高频易错"
    "choice" -> "精选500题"
    "secrecy" -> "考前密卷"
    "fallibility" -> "易错练习"
    "random" -> "随机练习"
    "simulation" -> "模拟考试"
    "wrong" -> "错题练习"
    "collect" -> "收藏练习"
    else -> "练习"
}

// Practice mode for a practice type code; codes without a mode of their own use ORDER.
private fun modeOf(practiceType: String): PracticeMode = when (practiceType) {
    "order" -> PracticeMode.ORDER
    "sprint" -> PracticeMode.SPRINT
    "high" -> PracticeMode.HIGH
    "choice" -> PracticeMode.CHOICE
    "secrecy" -> PracticeMode.SECRECY
    "fallibility" -> PracticeMode.FALLIBILITY
    else -> PracticeMode.ORDER
}

@Composable
private fun ResultStatRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = TextSecondary, fontSize = 16.sp)
        // The weighted spacer takes the free width, pushing the value to the right edge.
        Spacer(Modifier.weight(1f))
        Text(value, color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Medium)
    }
}

internal fun navigateHome(controller: NavController) {
    // An inclusive popUpTo removes the existing home entry too, leaving only the fresh home at the
    // top of the stack.
    controller.navigate("home") { popUpTo("home") { inclusive = true } }
}

internal fun navigateHomeFromResults(controller: NavController) {
    controller.navigate("home") { popUpTo("home") { inclusive = true } }
}

internal fun navigateToQuestion(controller: NavController, mode: String, index: Int) {
    // A non-inclusive popUpTo keeps home but drops the screens above it, so Back from the question
    // returns to home.
    controller.navigate("question/$mode/$index") { popUpTo("home") }
}

internal fun navigateToWrongQuestions(controller: NavController) {
    // This has no popUpTo, so the current screen stays and Back returns to it.
    controller.navigate("wrong_questions")
}

internal fun navigateToChapter(chapter: String, controller: NavController, bank: Int) {
    // Encoding keeps a chapter name containing '/' or '?' inside one route segment. URLEncoder
    // uses form encoding, so spaces become '+'.
    val encoded = URLEncoder.encode(chapter, "UTF-8")
    controller.navigate("chapter_questions/$bank/$encoded")
}

private fun readResultItems(state: MutableState<List<Pair<String, Int>>>): List<Pair<String, Int>> = state.value

/**
 * Assigning a new list recomposes readers of this state.
 */
private fun setResultItems(state: MutableState<List<Pair<String, Int>>>, items: List<Pair<String, Int>>) {
    state.value = items
}
