/*
 * Renders two Compose result screens: one for a finished exam and one for a finished practice
 * session, each built from counts passed in by the caller. The exam screen derives a pass state
 * from a 90-point threshold and colours its header, score card and summary row from that one flag.
 * The practice screen computes accuracy, progress and a minutes:seconds time text from its
 * arguments, then loads a related chapter list from TopicService once into local Compose state.
 * Every button and the back key hand off to the navigation helpers at the end, which build string
 * routes and decide how much of the back stack to pop toward "home".
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.cynenix.adapp.ui.theme.accentBorder
import com.cynenix.adapp.ui.theme.cardBorder
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.error
import com.cynenix.adapp.ui.theme.errorSoft
import com.cynenix.adapp.ui.theme.gradientStart
import com.cynenix.adapp.ui.theme.onPrimary
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.primaryDark
import com.cynenix.adapp.ui.theme.success
import com.cynenix.adapp.ui.theme.successSoft
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Divider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.style.TextAlign
import com.cynenix.adapp.data.model.PracticeMode
import com.cynenix.adapp.service.TopicService
import com.cynenix.adapp.ui.theme.accentSoft
import com.cynenix.adapp.ui.theme.elevatedSurface
import com.cynenix.adapp.ui.theme.warning
import androidx.compose.runtime.MutableState
import java.net.URLEncoder

// Exam result screen: the header, the score card with its side statistics,
// the summary row and the two action buttons.
@Composable
fun ExamResultScreen(
    navController: NavController,
    subjectType: Int,
    score: Int,
    total: Int,
    correct: Int,
    wrong: Int,
    minutes: Int
) {
    // Pass is score >= 90, so 89 shows the error accent and "待提升", while 90 shows success; every
    // colour choice below reads `passed` or `accent` rather than re-testing the score.
    val passed = score >= 90
    val accent = if (passed) success else error

    Column(
        modifier = Modifier.fillMaxSize().background(pageBackground)
    ) {
        // Only this inner column scrolls; the outer column exists to paint the page background
        // behind it at full size.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 顶部栏
            Row(
                modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 20.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight lets the title column take all width the status tag does not need,
                // which pushes the tag to the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text("练习结果", color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(2.dp))
                    Text("本次练习成绩单", color = textHint, fontSize = 11.sp)
                }
                // 达标状态标签
                Box(
                    modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(if (passed) successSoft else errorSoft).padding(horizontal = 9.dp, vertical = 5.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(if (passed) "已达标" else "待提升", color = accent, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.height(6.dp))

            // 成绩卡
            val cardShape = RoundedCornerShape(14.dp)
            // Modifier order matters here: the outer padding keeps a margin, the shadow is drawn
            // before clipping so it falls outside the rounded shape, and the final padding only
            // insets the content.
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)
                    .shadow(12.dp, cardShape, ambientColor = accent.copy(alpha = 0.18f), spotColor = accent.copy(alpha = 0.18f))
                    .clip(cardShape)
                    .background(Brush.linearGradient(listOf(if (passed) successSoft.copy(alpha = 0.75f) else errorSoft.copy(alpha = 0.75f), cardSurface)))
                    .border(1.dp, cardBorder, cardShape)
                    .padding(18.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // 左侧状态竖线
                Box(modifier = Modifier.width(4.dp).height(88.dp).clip(RoundedCornerShape(2.dp)).background(Brush.verticalGradient(listOf(accent, accent.copy(alpha = 0.35f)))))
                // The 4dp bar plus this 16dp gap fix where the score column starts.
                Spacer(Modifier.width(16.dp))
                // 总分区
                Column(modifier = Modifier.weight(1f)) {
                    Text(if (passed) "考试通过" else "未通过", color = accent, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {
                        // The score is shown as passed in, with no clamping, beside its "分" unit
                        // aligned to the text bottom.
                        Text(score.toString(), color = accent, fontSize = 54.sp, fontWeight = FontWeight.Bold)
                        Text("分", color = textSecondary, fontSize = 16.sp, modifier = Modifier.padding(start = 4.dp, bottom = 8.dp))
                    }
                    Text(if (passed) "保持节奏，稳过正式考试" else "距离 90 分及格线还差一点点", color = textHint, fontSize = 11.sp)
                }
                // 右侧四项统计
                Column(horizontalAlignment = Alignment.End) {
                    // The side stats show the raw arguments; nothing here checks that correct plus
                    // wrong equals total.
                    ResultSideStat("总题数", total.toString())
                    Spacer(Modifier.height(10.dp))
                    ResultSideStat("答对", correct.toString(), success)
                    Spacer(Modifier.height(10.dp))
                    ResultSideStat("答错", wrong.toString(), error)
                    Spacer(Modifier.height(10.dp))
                    ResultSideStat("用时", "${minutes}分")
                }
            }

            Spacer(Modifier.height(12.dp))
            // 底部三列水平摘要
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)
                    .clip(RoundedCornerShape(12.dp)).background(cardSurface)
                    .border(1.dp, cardBorder, RoundedCornerShape(12.dp))
                    .padding(vertical = 14.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Integer division truncates, so 47 correct out of 50 gives 94%, and 2 out of 3
                // gives 66%; a total of 0 shows 0% instead of dividing by zero.
                ExamStatItem("正确率", "${if (total > 0) correct * 100 / total else 0}%", accent, Modifier.weight(1f))
                // A 1dp-wide, 28dp-tall box serves as a vertical divider between the weighted
                // columns.
                Box(modifier = Modifier.width(1.dp).height(28.dp).background(cardBorder))
                ExamStatItem("错题", wrong.toString(), error, Modifier.weight(1f))
                Box(modifier = Modifier.width(1.dp).height(28.dp).background(cardBorder))
                // Unlike the side stat, which uses "分", this column spells the unit "分钟".
                ExamStatItem("用时", "${minutes}分钟", textPrimary, Modifier.weight(1f))
            }

            Spacer(Modifier.height(20.dp))
            // 查看错题按钮
            val btnShape = RoundedCornerShape(12.dp)
            // As on the score card, the shadow comes before the clip so it stays visible around
            // the gradient button.
            Box(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).height(50.dp).shadow(10.dp, btnShape, ambientColor = primary.copy(alpha = 0.32f), spotColor = primary.copy(alpha = 0.32f)).clip(btnShape).background(Brush.horizontalGradient(listOf(gradientStart, primaryDark))).clickable {
                    // The wrong-question screen opens for the same subject, and this screen is
                    // dropped from the back stack on the way.
                    navController.navigateToWrongQuestion(subjectType)
                },
                contentAlignment = Alignment.Center
            ) {
                Text("查看错题解析", color = onPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(10.dp))
            // 返回首页按钮
            Box(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).height(50.dp).clip(RoundedCornerShape(10.dp)).border(1.dp, accentBorder, RoundedCornerShape(10.dp)).clickable {
                    // Rebuilds home as a fresh entry, because navigateHome pops home inclusively
                    // before navigating to it.
                    navigateHome(navController)
                },
                contentAlignment = Alignment.Center
            ) {
                Text("返回首页", color = primary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(32.dp))
        }
    }
}

/**
 * A colour left at Color.Unspecified means "no highlight" and is drawn in textPrimary; the exam
 * screen passes success or error only for the correct and wrong counts.
 */
@Composable
private fun ResultSideStat(label: String, value: String, color: Color = Color.Unspecified) {
    Column(horizontalAlignment = Alignment.End) {
        Text(value, color = if (color == Color.Unspecified) textPrimary else color, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text(label, color = textHint, fontSize = 11.sp)
    }
}

/**
 * The caller supplies the modifier, which carries the weight(1f) that splits the summary row into
 * equal thirds.
 */
@Composable
private fun ExamStatItem(label: String, value: String, color: Color, modifier: Modifier = Modifier) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = color, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(2.dp))
        Text(label, color = textHint, fontSize = 10.sp)
    }
}

/**
 * Clears the result screen from the back stack, so Back from the wrong question returns to "home".
 * The subjectType is built into the route path.
 */
private fun NavController.navigateToWrongQuestion(subjectType: Int) {
    // For subjectType 2 the route is "question/wrong/2"; popUpTo("home") is not inclusive, so home
    // stays as the entry below the question screen.
    navigate("question/wrong/$subjectType") { popUpTo("home") }
}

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
    // Intercepts the system back press so it follows the same pop-or-go-home rule as the on-screen
    // arrow.
    BackHandler { handleBack(navController) }

    // Answered counts only correct plus wrong, so skipped questions are left out of both ratios
    // below.
    val answered = correctCount + wrongCount
    // Accuracy is measured against answered questions, not the total: 18 correct and 2 wrong out
    // of 50 gives 90%, while progress is 20 * 100 / 50 = 40%.
    val accuracy = if (answered > 0) (correctCount * 100 / answered) else 0
    val progress = if (totalCount > 0) (answered * 100 / totalCount) else 0
    // Whole minutes, then seconds padded to two digits: 125 seconds becomes "2:05" and 59 becomes
    // "0:59".
    val timeText = "${durationSeconds / 60}:${(durationSeconds % 60).toString().padStart(2, '0')}"
    // Starts empty, so the chapter section shows its placeholder text until the effect below
    // assigns a list.
    var chapters by remember { mutableStateOf<List<Pair<String, Int>>>(emptyList()) }
    // Chapters of the wrong topics, or the first five chapters when there are none.
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once when the screen enters composition and does not rerun when
        // the arguments change; any exception leaves the list empty and the placeholder shown.
        try {
            // The practice type is mapped to the mode its answers are stored under, so "random"
            // looks up wrong topics recorded under SPRINT.
            val mode = modeOf(practiceType)
            // Keeps only non-blank chapter names from the wrong topics, with duplicates removed,
            // for use as a membership set.
            val wrongChapters = TopicService.topicDao.findWrongTopics(subjectType, mode)
                .map { it.topicChapter }
                .filter { it.isNotEmpty() }
                .distinct()
            // Each pair holds a chapter name first and its question count second, matched against
            // the wrong chapters by name.
            val all = TopicService.getChaptersWithCount(subjectType)
            // The order follows getChaptersWithCount, not the order of mistakes; with no wrong
            // chapters this shows up to the first five, fewer if the subject has fewer.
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
            // The 42dp square arrow and the 42dp spacer after the title balance each other, so the
            // title stays centred across the row.
            Text("‹", color = textPrimary, fontSize = 30.sp,
                modifier = Modifier.size(42.dp).clickable { navigateUp(navController) },
                textAlign = TextAlign.Center)
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("本次答题结果", color = textPrimary, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                Text("安心过驾考 · 成绩单", color = textHint, fontSize = 10.sp)
            }
            Spacer(Modifier.width(42.dp))
        }

        // The weight gives this scrolling column all height left below the fixed navigation row.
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
                            // Uses the same 90 threshold as the exam pass line, applied here to
                            // accuracy rather than score.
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
                    // The fill fraction is accuracy over 100, clamped to 0..1, so 90% fills nine
                    // tenths of the track.
                    Box(modifier = Modifier.fillMaxHeight().fillMaxWidth((accuracy / 100f).coerceIn(0f, 1f))
                        .clip(RoundedCornerShape(50))
                        .background(Brush.horizontalGradient(
                            if (accuracy >= 90) listOf(gradientStart, success) else listOf(warning, error)))
                    )
                }

                Spacer(Modifier.height(24.dp))
                // The three rows show the time text, the wrong count and the total count, each
                // passed through ResultStatRow.
                ResultStatRow("练习时间", timeText)
                Spacer(Modifier.height(12.dp))
                ResultStatRow("我的错题", "$wrongCount")
                Spacer(Modifier.height(12.dp))
                ResultStatRow("本次答题数", "$totalCount")

                Spacer(Modifier.height(24.dp))
                // The two buttons share the row equally through weight(1f).
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    // Continue navigates to the same practice route without popping, so Back from
                    // there returns to this result screen.
                    Box(
                        modifier = Modifier.weight(1f).height(48.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .border(1.5.dp, primary, RoundedCornerShape(10.dp))
                            .background(cardSurface)
                            .clickable { continuePractice(navController, practiceType, subjectType) },
                        contentAlignment = Alignment.Center
                    ) { Text("继续答题", color = primary, fontWeight = FontWeight.Bold, fontSize = 16.sp) }
                    Spacer(Modifier.width(14.dp))
                    // Review opens wrong-question practice for this subject and pops back to home
                    // first, removing this screen.
                    Box(
                        modifier = Modifier.weight(1f).height(48.dp)
                            .shadow(10.dp, RoundedCornerShape(12.dp),
                                ambientColor = primary.copy(alpha = 0.32f), spotColor = primary.copy(alpha = 0.32f))
                            .clip(RoundedCornerShape(12.dp)).background(Brush.horizontalGradient(listOf(gradientStart, primaryDark)))
                            .clickable { navigateToQuestion(navController, "wrong", subjectType) },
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
                    // Shown as answered over total, for example "20/50" for the session above.
                    Text("$answered/$totalCount", color = textPrimary, fontWeight = FontWeight.Bold, fontSize = 22.sp)
                }
                Spacer(Modifier.height(12.dp))
                Box(modifier = Modifier.fillMaxWidth().height(24.dp)) {
                    Box(modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(12.dp)).background(elevatedSurface))
                    // The fill width is progress / 100, so 40% fills two fifths of the 24dp track,
                    // and the percentage label sits at the fill's right end.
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
                    // The index sets both the badge number (i + 1) and the colour, which
                    // alternates between the primary gradient on even rows and the warning
                    // gradient on odd rows.
                    chapters.forEachIndexed { i, pair ->
                        val chapter = pair.first
                        val count = pair.second
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable { navigateToChapter(chapter, navController, subjectType) }
                                .padding(vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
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
                        // Dividers go only between rows, so a list of three chapters gets two.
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

@Composable
private fun ResultStatRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // A fixed 50dp label width lines up the values of all three rows in one column.
        Text(label, color = textSecondary, fontSize = 14.sp, modifier = Modifier.width(50.dp))
        Text(value, color = textPrimary, fontWeight = FontWeight.Bold, fontSize = 14.sp, textAlign = TextAlign.Center)
    }
}

/**
 * The back key falls back to the home route when safePopBackStack reports false.
 * navigateUp applies the same rule to the on-screen arrow.
 */
private fun handleBack(controller: NavController) {
    // When no entry lies below this screen, or the pop fails, home is opened instead; if that
    // route is missing too, safeNavigate swallows the failure and the press does nothing.
    if (!controller.safePopBackStack()) controller.safeNavigate("home")
}

/**
 * Same rule as handleBack, used for the arrow at the top left.
 */
private fun navigateUp(controller: NavController) {
    if (!controller.safePopBackStack()) controller.safeNavigate("home")
}

private fun continuePractice(controller: NavController, practiceType: String, subjectType: Int) {
    // This restarts the same practice type and subject on the question route. It does not pop the
    // result screen.
    controller.safeNavigate("question/$practiceType/$subjectType")
}

// Pops only when an entry lies below, so the graph is never left empty.
private fun NavController.safePopBackStack(): Boolean = previousBackStackEntry != null && popBackStack()

// Navigates, reporting a route the graph does not hold as false instead of throwing.
private fun NavController.safeNavigate(route: String): Boolean = runCatching { navigate(route) }.isSuccess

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

// Practice mode a practice type code stores its answers under (as the question screen does);
// codes without a mode of their own use ORDER.
private fun modeOf(practiceType: String): PracticeMode = when (practiceType) {
    "order" -> PracticeMode.ORDER
    "sprint" -> PracticeMode.SPRINT
    "high" -> PracticeMode.HIGH
    "choice" -> PracticeMode.HIGH
    "secrecy" -> PracticeMode.SECRECY
    "fallibility" -> PracticeMode.FALLIBILITY
    "random" -> PracticeMode.SPRINT
    "daily", "category" -> PracticeMode.CATEGORY
    else -> PracticeMode.ORDER
}

/**
 * Popping up to and including home, then navigating to home, leaves a single fresh home entry on
 * top of whatever lay below it.
 */
internal fun navigateHome(controller: NavController) {
    controller.navigate("home") { popUpTo("home") { inclusive = true } }
}

/**
 * Uses the same navigation and popping as navigateHome.
 */
internal fun navigateHomeFromResults(controller: NavController) {
    controller.navigate("home") { popUpTo("home") { inclusive = true } }
}

/**
 * The practice type and subject form the route path, for example "question/wrong/2"; everything
 * above home is popped, and home itself is kept.
 */
internal fun navigateToQuestion(controller: NavController, practiceType: String, subjectType: Int) {
    controller.navigate("question/$practiceType/$subjectType") { popUpTo("home") }
}

/**
 * Pushes the route with no arguments and no popping, so the current screen stays below it.
 */
internal fun navigateToWrongQuestions(controller: NavController) {
    controller.navigate("wrong_questions")
}

/**
 * The chapter name is form-URL-encoded into one path segment so characters such as "/" become
 * escapes; a "/" becomes "%2F" and a space becomes "+".
 */
internal fun navigateToChapter(chapter: String, controller: NavController, subjectType: Int) {
    val encoded = URLEncoder.encode(chapter, "UTF-8")
    controller.navigate("chapter_questions/$subjectType/$encoded")
}

private fun readResultItems(state: MutableState<List<Pair<String, Int>>>): List<Pair<String, Int>> = state.value

private fun setResultItems(state: MutableState<List<Pair<String, Int>>>, items: List<Pair<String, Int>>) {
    state.value = items
}
