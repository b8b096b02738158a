package com.cynenix.adapp.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.cynenix.adapp.data.model.PracticeMode
import com.cynenix.adapp.service.TopicService
import com.cynenix.adapp.ui.theme.accentSoft
import com.cynenix.adapp.ui.theme.cardBorder
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.elevatedSurface
import com.cynenix.adapp.ui.theme.error
import com.cynenix.adapp.ui.theme.gradientStart
import com.cynenix.adapp.ui.theme.onPrimary
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.primaryDark
import com.cynenix.adapp.ui.theme.success
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary
import com.cynenix.adapp.ui.theme.warning

@Composable
fun PracticeResultScreen(
    navController: NavController,
    practiceType: String,
    subjectType: Int,
    totalCount: Int,
    correctCount: Int,
    wrongCount: Int,
    durationSeconds: Int
) {
    BackHandler { handleBack(navController) }

    val answered = correctCount + wrongCount
    // Integer division truncates. For example, 7 correct and 2 wrong gives 700 / 9 = 77, not 78.
    // With nothing answered, the result is 0 instead of a division by zero.
    val accuracy = if (answered > 0) (correctCount * 100 / answered) else 0
    // This is the share of totalCount that was answered, for example 9 of 20 gives 45. A zero
    // total gives 0.
    val progress = if (totalCount > 0) (answered * 100 / totalCount) else 0
    // Minutes are not padded, but seconds are padded to two digits, so 125 seconds reads "2:05"
    // and 600 reads "10:00".
    val timeText = "${durationSeconds / 60}:${(durationSeconds % 60).toString().padStart(2, '0')}"
    var chapters by remember { mutableStateOf<List<Pair<String, Int>>>(emptyList()) }
    // Chapters of the wrong topics, or the first five chapters when there are none.
    LaunchedEffect(Unit) {
        try {
            val mode = modeOf(practiceType)
            val wrongChapters = TopicService.topicDao.findWrongTopics(subjectType, mode)
                .map { it.topicChapter }
                .filter { it.isNotEmpty() }
                .distinct()
            // Each pair is a chapter name and its topic count, as shown in the rows below.
            val all = TopicService.getChaptersWithCount(subjectType)
            // The kept chapters follow the order of getChaptersWithCount, not the order of the
            // wrong topics. A wrong chapter that is missing from that list is dropped.
            chapters = if (wrongChapters.isNotEmpty()) all.filter { wrongChapters.contains(it.first) } else all.take(5)
        } catch (_: Exception) {
            chapters = emptyList()
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(pageBackground)) {
        // navigation
        Row(
            modifier = Modifier.fillMaxWidth().statusBarsPadding()
                .padding(horizontal = 4.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("‹", color = textPrimary, fontSize = 30.sp,
                modifier = Modifier.size(42.dp).clickable { navigateUp(navController) },
                textAlign = TextAlign.Center)
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("本次答题结果", color = textPrimary, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                Text("安心过驾考 · 成绩单", color = textHint, fontSize = 10.sp)
            }
            // This blank space is as wide as the 42dp back arrow, so the title column stays
            // centred on the screen.
            Spacer(Modifier.width(42.dp))
        }

        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(top = 6.dp)
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)
                    .shadow(12.dp, RoundedCornerShape(16.dp),
                        ambientColor = primary.copy(alpha = 0.16f), spotColor = primary.copy(alpha = 0.16f))
                    .clip(RoundedCornerShape(16.dp))
                    .background(Brush.linearGradient(listOf(accentSoft.copy(alpha = 0.55f), cardSurface)))
                    .border(1.dp, cardBorder, RoundedCornerShape(16.dp))
                    .padding(horizontal = 18.dp, vertical = 18.dp)
            ) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("最新正确率", color = textHint, fontSize = 12.sp)
                        Spacer(Modifier.height(2.dp))
                        Row(verticalAlignment = Alignment.Bottom) {
                            // 90 is the threshold: at 90 or above the figure and the bar use the
                            // success colours, and below it the warning and error colours.
                            Text("$accuracy", color = if (accuracy >= 90) success else error,
                                fontSize = 42.sp, fontWeight = FontWeight.Bold)
                            Text("%", color = textSecondary, fontSize = 15.sp,
                                modifier = Modifier.padding(start = 2.dp, bottom = 6.dp))
                        }
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        Text("已答 $answered 题", color = textSecondary, fontSize = 12.sp)
                        Spacer(Modifier.height(4.dp))
                        Text("共 $totalCount 题", color = textHint, fontSize = 11.sp)
                    }
                }
                Spacer(Modifier.height(14.dp))

                Box(modifier = Modifier.fillMaxWidth().height(6.dp)
                    .clip(RoundedCornerShape(50)).background(elevatedSurface)) {
                    // With non-negative counts accuracy stays between 0 and 100. The clamp keeps
                    // the fraction passed to fillMaxWidth within 0 to 1 regardless.
                    Box(modifier = Modifier.fillMaxHeight().fillMaxWidth((accuracy / 100f).coerceIn(0f, 1f))
                        .clip(RoundedCornerShape(50))
                        .background(Brush.horizontalGradient(
                            if (accuracy >= 90) listOf(gradientStart, success) else listOf(warning, error)))
                    )
                }

                Spacer(Modifier.height(24.dp))
                ResultStatRow("练习时间", timeText)
                Spacer(Modifier.height(12.dp))
                ResultStatRow("我的错题", "$wrongCount")
                Spacer(Modifier.height(12.dp))
                ResultStatRow("本次答题数", "$totalCount")

                Spacer(Modifier.height(24.dp))
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    Box(
                        modifier = Modifier.weight(1f).height(48.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .border(1.5.dp, primary, RoundedCornerShape(10.dp))
                            .background(cardSurface)
                            .clickable { continuePractice(navController, practiceType, subjectType) },
                        contentAlignment = Alignment.Center
                    ) { Text("继续答题", color = primary, fontWeight = FontWeight.Bold, fontSize = 16.sp) }
                    Spacer(Modifier.width(14.dp))
                    Box(
                        modifier = Modifier.weight(1f).height(48.dp)
                            .shadow(10.dp, RoundedCornerShape(12.dp),
                                ambientColor = primary.copy(alpha = 0.32f), spotColor = primary.copy(alpha = 0.32f))
                            .clip(RoundedCornerShape(12.dp)).background(Brush.horizontalGradient(listOf(gradientStart, primaryDark)))
                            .clickable { reviewWrongTopics(navController) },
                        contentAlignment = Alignment.Center
                    ) { Text("复习错题", color = onPrimary, fontWeight = FontWeight.Bold, fontSize = 16.sp) }
                }
            }

            Spacer(Modifier.height(16.dp))
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(14.dp)).background(cardSurface)
                .padding(horizontal = 20.dp, vertical = 18.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("练题进度", color = textSecondary, fontSize = 16.sp)
                    Spacer(Modifier.width(8.dp))
                    Text("$answered/$totalCount", color = textPrimary, fontWeight = FontWeight.Bold, fontSize = 22.sp)
                }
                Spacer(Modifier.height(12.dp))
                Box(modifier = Modifier.fillMaxWidth().height(24.dp)) {
                    Box(modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(12.dp)).background(elevatedSurface))
                    // Width is progress / 100 with no clamp, so this bar is full only when
                    // answered equals totalCount.
                    Box(
                        modifier = Modifier.fillMaxHeight().fillMaxWidth(progress / 100f)
                            .clip(RoundedCornerShape(12.dp)).background(primary),
                        contentAlignment = Alignment.CenterEnd
                    ) { Text("$progress%", modifier = Modifier.padding(end = 10.dp), color = onPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
                }
            }

            Spacer(Modifier.height(16.dp))
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(14.dp)).background(cardSurface)
                .padding(horizontal = 20.dp, vertical = 18.dp)) {
                Text("相关资料练习", color = textPrimary, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                Spacer(Modifier.height(8.dp))
                if (chapters.isEmpty()) {
                    Text("暂无相关资料", color = textSecondary, fontSize = 14.sp, modifier = Modifier.fillMaxWidth().padding(vertical = 20.dp), textAlign = TextAlign.Center)
                } else {
                    chapters.forEachIndexed { i, pair ->
                        val chapter = pair.first
                        val count = pair.second
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable { openChapter(chapter, navController, subjectType) }
                                .padding(vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The badge number starts at 1, and the two gradients alternate
                            // between even and odd rows.
                            Box(
                                modifier = Modifier.size(28.dp).clip(RoundedCornerShape(8.dp))
                                    .background(Brush.linearGradient(if (i % 2 == 0) listOf(gradientStart, primaryDark) else listOf(warning, warning.copy(alpha = 0.72f)))),
                                contentAlignment = Alignment.Center
                            ) { Text("${i + 1}", color = onPrimary, fontWeight = FontWeight.Bold, fontSize = 14.sp) }
                            Spacer(Modifier.width(12.dp))
                            Text(chapter, color = textPrimary, fontSize = 15.sp, modifier = Modifier.weight(1f))
                            Text("${count}题", color = textSecondary, fontSize = 14.sp)
                            Spacer(Modifier.width(4.dp))
                            Text("›", color = textHint, fontSize = 18.sp)
                        }
                        // Dividers are drawn only between rows, never after the last one.
                        if (i < chapters.size - 1) {
                            Divider(thickness = 1.dp, color = textSecondary)
                        }
                    }
                }
            }
            Spacer(Modifier.height(30.dp))
        }
    }
}

/**
 * Any type not listed here, including an unknown string, is treated as ORDER mode.
 */
private fun modeOf(practiceType: String) = when (practiceType) {
    ConstValues.EXAM_TYPE_RANDOM -> PracticeMode.Random
    ConstValues.EXAM_TYPE_CHAPTER -> PracticeMode.Chapter
    ConstValues.EXAM_TYPE_WRONG -> PracticeMode.Wrong
    ConstValues.EXAM_TYPE_COLLECT -> PracticeMode.Collect
    else -> PracticeMode.Order
}

@Composable
private fun ResultStatRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The fixed label width keeps the values of all three stat rows starting at the same x
        // position.
        Text(label, color = textSecondary, fontSize = 14.sp, modifier = Modifier.width(50.dp))
        Text(value, color = textPrimary, fontWeight = FontWeight.Bold, fontSize = 14.sp, textAlign = TextAlign.Center)
    }
}

/**
 * The back key falls back to the practice select route when safePopBackStack reports false.
 * navigateUp applies the same rule to the on-screen arrow.
 */
private fun handleBack(controller: NavController) {
    if (!controller.safePopBackStack()) controller.safeNavigate("practice_select")
}

private fun navigateUp(controller: NavController) {
    if (!controller.safePopBackStack()) controller.safeNavigate("practice_select")
}

private fun continuePractice(controller: NavController, practiceType: String, subjectType: Int) {
    // This restarts the same practice type and subject on the exam route. It does not pop the
    // result screen.
    controller.safeNavigate("exam/$practiceType/$subjectType")
}

private fun reviewWrongTopics(controller: NavController) {
    // The entry below this screen receives the change through its savedStateHandle, so its key
    // must match what that screen reads. With no entry below, this goes straight to the
    // wrong-topic exam route, which carries no subject type.
    val parent = controller.previousBackStackEntry
    if (parent != null) {
        val wrong = setOf(ConstValues.EXAM_TYPE_WRONG)
        val current = parent.savedStateHandle.get<Set<String>>("practiceTypes") ?: setOf(ConstValues.EXAM_TYPE_ORDER)
        // Drops ORDER when WRONG is already selected; otherwise removes WRONG.
        parent.savedStateHandle["practiceTypes"] =
            if (wrong.any { it in current }) current - ConstValues.EXAM_TYPE_ORDER else current - wrong
        controller.safePopBackStack()
    } else {
        controller.safeNavigate("exam/${ConstValues.EXAM_TYPE_WRONG}")
    }
}

private fun openChapter(chapter: String, controller: NavController, subjectType: Int) {
    val parent = controller.previousBackStackEntry
    if (parent != null) {
        // The chapter name is left on the entry below this screen before navigating away.
        parent.savedStateHandle["chapterName"] = chapter
        // popUpTo with inclusive removes an existing chapter exam for this subject, plus anything
        // above it, before the new one is pushed. Repeated taps therefore do not pile up copies of
        // the same route.
        controller.safeNavigate("exam/${ConstValues.EXAM_TYPE_CHAPTER}/${subjectType}") { popUpTo("exam/${ConstValues.EXAM_TYPE_CHAPTER}/${subjectType}") { inclusive = true } }
    } else {
        controller.safeNavigate("exam/${ConstValues.EXAM_TYPE_CHAPTER}/${subjectType}")
    }
}
