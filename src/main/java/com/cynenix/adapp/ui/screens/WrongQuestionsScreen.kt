/*
 * Builds a Compose screen with two tabs: one for wrong-answer statistics and one for collected
 * questions, plus a memory-card shortcut and a chapter list. All screen data lives in remembered
 * state variables. The reloadStats lambda fills the counters from TopicService and its DAO. A
 * one-time LaunchedEffect calls reloadStats and also builds the chapter list, and the clear button
 * calls reloadStats again after it wipes the wrong marks. Taps either navigate through string
 * routes on the NavController or show a Toast when there is nothing to open.
 */
package com.cynenix.adapp.ui.screens

import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.cynenix.adapp.R
import com.cynenix.adapp.service.TopicService
import com.cynenix.adapp.ui.theme.AccentSoft
import com.cynenix.adapp.ui.theme.CardBorder
import com.cynenix.adapp.ui.theme.CardSurface
import com.cynenix.adapp.ui.theme.Divider
import com.cynenix.adapp.ui.theme.ElevatedSurface
import com.cynenix.adapp.ui.theme.Error
import com.cynenix.adapp.ui.theme.PageBackground
import com.cynenix.adapp.ui.theme.Primary
import com.cynenix.adapp.ui.theme.TextArrow
import com.cynenix.adapp.ui.theme.TextHint
import com.cynenix.adapp.ui.theme.TextPrimary
import com.cynenix.adapp.ui.theme.TextSecondary
import com.cynenix.adapp.ui.theme.Warning
import com.cynenix.adapp.ui.theme.WarningSoft
import com.cynenix.adapp.util.Prefs
import com.cynenix.adapp.viewmodel.SubjectViewModel

/**
 * When showBack is false, the back arrow is replaced by an 8dp spacer, so the title block keeps a
 * small left inset.
 */
@Composable
fun WrongQuestionsScreen(navController: NavController, showBack: Boolean = true) {
    val context = LocalContext.current
    // The tab index is 0 for the first tab and 1 for the second. It matches the index order of the
    // label list in the tab row, and both the stats card and the clear button branch on it.
    var tab by remember { mutableIntStateOf(0) }

    // These values use remember, not rememberSaveable, so they start at zero whenever the screen
    // re-enters composition. LaunchedEffect then fills them again.
    var totalWrong by remember { mutableIntStateOf(0) }
    var todayWrong by remember { mutableIntStateOf(0) }
    var wrongRate by remember { mutableIntStateOf(0) }
    var totalCollect by remember { mutableIntStateOf(0) }
    var chapters by remember { mutableStateOf<List<Pair<String, Int>>>(emptyList()) }

    // This lambda runs synchronously on whatever thread calls it. That is the composition's
    // coroutine inside LaunchedEffect, or the click callback inside the clear button. It writes
    // each state variable, which triggers recomposition of the readers.
    val reloadStats: () -> Unit = {
        val stats = TopicService.topicDao.getWrongQuestionStats()
        totalWrong = stats.totalWrongQuestions
        todayWrong = stats.todayWrongQuestions
        wrongRate = if (stats.todayAnsweredCount > 0) {
            // The division is integer, so the result truncates: 3 wrong out of 7 answered gives
            // 300 / 7 = 42. The guard above returns 0 when nothing was answered today, which
            // avoids dividing by zero.
            stats.todayWrongQuestions * 100 / stats.todayAnsweredCount
        } else 0
        totalCollect = TopicService.getAllCollectedTopics().size
    }

    // The Unit key makes this run once per entry into composition, not on every recomposition or
    // tab switch.
    LaunchedEffect(Unit) {
        // Any exception from the stats or chapter queries lands in the catch below. Counters that
        // were set before the failure keep their new values.
        try {
            reloadStats()
            // The argument 1 is the same value passed to getChaptersWithCount and used as the last
            // segment of the navigation routes below.
            val wrongPractice = SubjectViewModel.getWrongPracticeTopics(1)
            // Keeps the chapter names of wrong topics, drops empty names and removes duplicates
            // before matching.
            val wrongChapters = wrongPractice.map { it.topicChapter }.filter { it.isNotEmpty() }.distinct()
            val allChapters = TopicService.getChaptersWithCount(1)
            // Filtering allChapters keeps its order and its counts. For example, wrong chapters
            // {B} and all chapters [(A,3),(B,5),(C,2)] give [(B,5)]. If no wrong chapter name
            // matches, the list ends up empty, not the fallback.
            chapters = if (wrongChapters.isNotEmpty()) {
                allChapters.filter { (name, _) -> wrongChapters.contains(name) }
            } else {
                // With no wrong chapters at all, the first five chapters are shown instead.
                allChapters.take(5)
            }
        } catch (e: Exception) {
            // On failure, the list section shows its empty-state text.
            chapters = emptyList()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PageBackground)
            .verticalScroll(rememberScrollState()),
    ) {
        // 顶部栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 10.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (showBack) {
                Text(
                    "‹",
                    color = TextPrimary,
                    fontSize = 30.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .size(36.dp)
                        .clickable { navController.popBackStack() },
                )
            } else {
                Spacer(Modifier.width(8.dp))
            }
            Column(modifier = Modifier.weight(1f)) {
                Text("错题档案", fontWeight = FontWeight.Bold, fontSize = 21.sp, color = TextPrimary)
                Spacer(Modifier.height(2.dp))
                Text("把错过的题，变成会做的题", fontSize = 11.sp, color = TextHint)
            }
            // The clear action is offered only on the first tab.
            if (tab == 0) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .border(1.dp, CardBorder, RoundedCornerShape(8.dp))
                        .clickable {
                            // After the DAO clears the marks, every preference key starting with
                            // either prefix is removed. Then the counters are reloaded. The
                            // chapter list is not rebuilt here, so it stays as it was until the
                            // next entry into composition.
                            TopicService.topicDao.clearWrongMarks()
                            Prefs.removeByPrefix(listOf("practice_state_", "practice_progress_"))
                            reloadStats()
                            Toast.makeText(context, "错题标记已清除", Toast.LENGTH_SHORT).show()
                        }
                        .padding(horizontal = 12.dp, vertical = 7.dp),
                ) {
                    Text("清空错题", fontSize = 11.sp, color = Error)
                }
            }
        }

        // ── Tab ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(ElevatedSurface)
                .padding(3.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each label's index becomes the tab value when its box is tapped.
            listOf("错题本", "收藏夹").forEachIndexed { i, t ->
                val selected = tab == i
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (selected) CardSurface else Color.Transparent)
                        .then(if (selected) Modifier.border(1.dp, CardBorder, RoundedCornerShape(8.dp)) else Modifier)
                        .clickable { tab = i }
                        .padding(vertical = 9.dp),
                ) {
                    Text(
                        t,
                        fontSize = 13.sp,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                        color = if (selected) Primary else TextSecondary,
                    )
                }
            }
        }

        Spacer(Modifier.height(14.dp))

        // ── 数据卡 ──
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Brush.linearGradient(listOf(Color(0xFFF5FAF8), CardSurface)))
                .border(1.dp, CardBorder, RoundedCornerShape(14.dp))
                .padding(18.dp),
        ) {
            if (tab == 0) {
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start, modifier = Modifier.fillMaxWidth()) {
                    // Opens the wrong-question route only when the total count is above zero;
                    // otherwise the tap does nothing.
                    StatTile(totalWrong.toString(), "错题总数", Error, Modifier.weight(1f)) {
                        if (totalWrong > 0) navController.navigate("question/wrong/1")
                    }
                    StatDivider()
                    StatTile(todayWrong.toString(), "今日新增", Warning, Modifier.weight(1f)) {
                        // This tile decides from SubjectViewModel's full wrong-practice list, not
                        // from todayWrong. It opens the same route as the total tile, or shows a
                        // Toast when that list is empty.
                        if (SubjectViewModel.getAllWrongPracticeTopics().isEmpty()) {
                            Toast.makeText(context, "暂时没有错题", Toast.LENGTH_SHORT).show()
                        } else {
                            navController.navigate("question/wrong/1")
                        }
                    }
                    StatDivider()
                    // No onClick is passed, so the rate tile is display-only.
                    StatTile("$wrongRate%", "今日错题率", Error, Modifier.weight(1f))
                }
            } else {
                // Opens the collected-question route when at least one collected topic exists;
                // otherwise it shows a Toast.
                StatTile(totalCollect.toString(), "收藏题数", Primary, Modifier.fillMaxWidth()) {
                    if (totalCollect > 0) navController.navigate("question/collect/1")
                    else Toast.makeText(context, "暂时没有收藏题目", Toast.LENGTH_SHORT).show()
                }
            }

            Spacer(Modifier.height(16.dp))

            // This banner sits outside the tab branch, so both tabs show it and it always opens
            // the memory_cards route.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(9.dp))
                    .background(WarningSoft)
                    .clickable { navController.navigate("memory_cards") }
                    .padding(horizontal = 12.dp, vertical = 11.dp),
            ) {
                Image(
                    painterResource(R.drawable.ic_skill_book),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                )
                Spacer(Modifier.width(9.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text("翻记忆卡，少错题", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = Warning)
                    Spacer(Modifier.height(2.dp))
                    Text("罚款扣分 · 速度距离一张张过", fontSize = 10.sp, color = TextSecondary)
                }
                Text("›", fontSize = 18.sp, color = Warning)
            }
        }

        Spacer(Modifier.height(20.dp))

        // ── 章节列表 ──
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        ) {
            Text("相关资料练习", fontWeight = FontWeight.Bold, fontSize = 15.sp, color = TextPrimary)
            Spacer(Modifier.width(10.dp))
            // The weighted 1dp box fills the rest of the row and forms a rule after the heading.
            Box(modifier = Modifier.weight(1f).height(1.dp).background(Divider))
        }
        Spacer(Modifier.height(10.dp))

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(CardSurface)
                .border(1.dp, CardBorder, RoundedCornerShape(12.dp)),
        ) {
            // This branch covers both the case with no chapters and the case where loading threw
            // an exception.
            if (chapters.isEmpty()) {
                Text(
                    "暂无相关资料",
                    fontSize = 12.sp,
                    color = TextHint,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 20.dp),
                )
            } else {
                chapters.forEachIndexed { i, (name, count) ->
                    if (i > 0) {
                        // Separators go between rows only, never before the first one. The padding
                        // comes before background, so the line starts 48dp in, past the number
                        // badge.
                        Box(modifier = Modifier.fillMaxWidth().height(1.dp).padding(start = 48.dp).background(Divider))
                    }
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Uri.encode escapes characters such as slashes or spaces in the
                                // chapter name, so the name stays a single route path segment.
                                navController.navigate("chapter_questions/1/${Uri.encode(name)}")
                            }
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                    ) {
                        Box(
                            contentAlignment = Alignment.Center,
                            modifier = Modifier
                                .size(26.dp)
                                .clip(RoundedCornerShape(7.dp))
                                .background(AccentSoft),
                        ) {
                            // The badge shows a 1-based position, so index 0 displays as 1.
                            Text("${i + 1}", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = Primary)
                        }
                        Spacer(Modifier.width(10.dp))
                        Text(name, fontSize = 13.sp, color = TextPrimary, modifier = Modifier.weight(1f))
                        // The count comes from getChaptersWithCount, not from the number of wrong
                        // topics.
                        Text("$count 题", fontSize = 11.sp, color = TextHint)
                        Spacer(Modifier.width(4.dp))
                        Text("›", fontSize = 18.sp, color = TextArrow)
                    }
                }
            }
        }

        Spacer(Modifier.height(36.dp))
    }
}

/**
 * Draws a value above a small label. The clickable modifier is attached only when onClick is
 * non-null, so display-only tiles get no ripple or click semantics. The caller supplies width
 * through the modifier, such as weight inside a Row or fillMaxWidth.
 */
@Composable
private fun StatTile(
    value: String,
    label: String,
    color: Color,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(PageBackground)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 11.dp),
    ) {
        Text(value, fontWeight = FontWeight.Bold, fontSize = 23.sp, color = color)
        Spacer(Modifier.height(4.dp))
        Text(label, fontSize = 10.sp, color = TextHint)
    }
}

@Composable
private fun StatDivider() {
    // A fixed 1dp by 30dp vertical line placed between the stat tiles.
    Box(modifier = Modifier.width(1.dp).height(30.dp).background(CardBorder))
}
