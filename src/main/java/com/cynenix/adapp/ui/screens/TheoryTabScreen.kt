/*
 * Composable theory practice screen that switches between subject 1 and subject 4 and shows
 * progress, review counts and entry points for that subject. The selected subject is the only
 * state the user changes, and it keys a LaunchedEffect that reloads chapter mastery, the
 * wrong-question total and the favourites count from DatabaseManager.topicDao and TopicService.
 * Until that load finishes, the first frame shows zero counts and the empty-chapter caption. Most
 * cards navigate through NavController string routes, and some of those routes carry the current
 * subject. The weekly error-cause chart reads ErrorCauseStore only once for the screen's lifetime.
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.cynenix.adapp.data.db.ChapterMastery
import com.cynenix.adapp.data.db.DatabaseManager
import com.cynenix.adapp.service.ErrorCauseStore
import com.cynenix.adapp.service.TopicService
import com.cynenix.adapp.ui.theme.cardBorder
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.gold
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.primarySoft
import com.cynenix.adapp.ui.theme.success
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary
import java.net.URLEncoder

// 理论 Tab：理论保温。只放低负担、可中断的理论内容，不抢练车和路考主线。
@Composable
fun TheoryTabScreen(navController: NavController) {
    // 当前科目：1 为科目一，4 为科目四。
    var subject by remember { mutableIntStateOf(1) }
    // Starts empty so the empty-chapter caption shows until the effect has filled the list.
    var chapters by remember { mutableStateOf<List<ChapterMastery>>(emptyList()) }
    // Shown as the pending-review count for the current subject, and 0 renders as the
    // no-wrong-questions text.
    var wrongTotal by remember { mutableIntStateOf(0) }
    // The catch block below resets only chapters, so after a failed load this and wrongTotal keep
    // the values from the last successful load.
    var collectTotal by remember { mutableIntStateOf(0) }

    // 切换科目时重新加载；出错时章节清空。
    LaunchedEffect(subject) {
        // The three loads run one after another, so an exception at any step skips the ones after
        // it.
        try {
            // Chapters is assigned first, but the catch block still empties it if a later call
            // throws, so stale chapters are never shown with a failed load.
            chapters = DatabaseManager.topicDao.getChapterMastery(subject)
            wrongTotal = DatabaseManager.topicDao.getWrongQuestionStats(subject).totalWrongQuestions
            collectTotal = TopicService.getCollectedTopics(subject).size
        } catch (e: Exception) {
            chapters = emptyList()
        }
    }

    // Totals across all chapters; for example, chapters at 30/100 and 10/50 display as 已答 40 /
    // 150, and an empty list gives 0 / 0.
    val answered = chapters.sumOf { it.answered }
    val total = chapters.sumOf { it.total }

    Column(
        Modifier
            .fillMaxSize()
            .background(pageBackground)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.Start
    ) {
        TrainingPageHeader(
            title = "理论保温",
            subtitle = "每天少量保持题感，不占实操时间"
        )

        Row(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Maps subject code to segment index (1 to 0, any other value to 1) and back (index 0
            // to 1, otherwise 4). Setting subject restarts the LaunchedEffect keyed on it.
            TrainingSegmented(
                options = listOf("科目一", "科目四"),
                selected = if (subject == 1) 0 else 1,
                onSelect = { subject = if (it == 0) 1 else 4 }
            )
            Spacer(Modifier.width(10.dp))
            // Recomputed on every recomposition from the chapters list, so it updates as soon as a
            // reload assigns new chapters.
            Text(
                "已答 $answered / $total",
                color = textHint,
                fontSize = 10.sp
            )
        }

        Spacer(Modifier.height(14.dp))

        // 每日一题入口。
        TrainingCard(
            onClick = { navController.navigate("question/daily/$subject") },
            modifier = Modifier.padding(horizontal = 20.dp)
        ) {
            Text("每日一题", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(
                "每天一题，保持题感",
                color = textHint,
                fontSize = 11.sp,
                lineHeight = 16.sp
            )
        }

        Spacer(Modifier.height(10.dp))

        Row(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The route carries no subject, even though the count shown on this card comes from
            // the current subject.
            TrainingCard(
                onClick = { navController.navigate("wrong_questions") },
                modifier = Modifier.weight(1f)
            ) {
                Text("错题复习", color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(3.dp))
                Text(
                    text = if (wrongTotal > 0) "$wrongTotal 道待复习" else "暂无错题",
                    color = textHint,
                    fontSize = 10.sp
                )
            }
            Spacer(Modifier.width(12.dp))
            // Like the wrong-question card, this route has no subject, while collectTotal counts
            // only the current subject's favourites.
            TrainingCard(
                onClick = { navController.navigate("favorites") },
                modifier = Modifier.weight(1f)
            ) {
                Text("我的收藏", color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(3.dp))
                Text(
                    text = if (collectTotal > 0) "$collectTotal 道已收藏" else "收藏重点题",
                    color = textHint,
                    fontSize = 10.sp
                )
            }
        }

        Spacer(Modifier.height(20.dp))

        TrainingSection(title = "章节掌握度", hint = "点击进入章节练习")
        Spacer(Modifier.height(10.dp))

        // Empty covers both a subject with no imported chapters and a failed load, because the
        // catch block also clears the list.
        if (chapters.isEmpty()) {
            TrainingCaption("暂无章节数据，题库导入后自动显示。", modifier = Modifier.padding(horizontal = 20.dp))
        } else {
            // 章节只展示进度和掌握度，点击进入该章节练习。
            chapters.forEach { ch ->
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .padding(bottom = 8.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(cardSurface)
                        .border(1.dp, cardBorder, RoundedCornerShape(14.dp))
                        .clickable {
                            // The chapter name goes into a path segment, so it is URL-encoded to
                            // keep characters such as slashes from splitting the route; URLEncoder
                            // turns spaces into plus signs, so the receiving screen must decode it
                            // the same way.
                            val encodedChapter = URLEncoder.encode(ch.chapter, "UTF-8")
                            navController.navigate("chapter_questions/$subject/$encodedChapter")
                        }
                        .padding(horizontal = 14.dp, vertical = 12.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            ch.chapter,
                            color = textPrimary,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                            modifier = Modifier.weight(1f)
                        )
                        // The rate is treated as a whole-number percentage, and 80 or above
                        // switches both this label and the bar to the success colour; for example,
                        // rate 85 is coloured success, while 79 stays hint and primary.
                        Text(
                            "${ch.answered}/${ch.total} · ${ch.rate}%",
                            color = if (ch.rate >= 80) success else textHint,
                            fontSize = 10.sp
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    // Converts the percentage to the 0–1 fraction the indicator expects, so rate
                    // 85 draws a bar 0.85 full.
                    LinearProgressIndicator(
                        progress = { ch.rate / 100f },
                        modifier = Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(2.dp)),
                        color = if (ch.rate >= 80) success else primary,
                        trackColor = primarySoft
                    )
                }
            }
        }

        Spacer(Modifier.height(20.dp))

        TrainingSection(title = "本周错因", hint = "答错后顺手记一下")
        Spacer(Modifier.height(10.dp))

        // remember has no keys, so ranks and causeTotal are read once when this composable enters
        // and are not refreshed when the subject changes or new causes are recorded while the
        // screen stays composed.
        val ranks = remember { ErrorCauseStore.ranks(days = 7) }
        val causeTotal = remember { ErrorCauseStore.total(days = 7) }
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(cardSurface)
                .border(1.dp, cardBorder, RoundedCornerShape(14.dp))
                .padding(14.dp)
        ) {
            // When there are no records, the placeholder text replaces the whole chart, so the bar
            // maths below never runs with an empty list.
            if (causeTotal == 0) {
                Text(
                    "本周还没有错因记录。答题答错后选一下原因，这里会显示分布。",
                    color = textHint,
                    fontSize = 10.sp,
                    lineHeight = 16.sp
                )
            } else {
                Text("近 7 天共 $causeTotal 条", color = textHint, fontSize = 10.sp)
                Spacer(Modifier.height(10.dp))
                // The largest count becomes the full-width reference, and the fallback of 1 only
                // matters if ranks is empty. For example, counts 6, 3 and 2 give bars 1.0, 0.5 and
                // about 0.33 of the track width.
                val max = ranks.maxOfOrNull { it.second } ?: 1
                // Each entry is destructured as a (label, count) pair, and idx decides both the
                // spacing above the row and the highlight colour of the first row.
                ranks.forEachIndexed { idx, (label, count) ->
                    if (idx > 0) Spacer(Modifier.height(10.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The fixed 64 dp label width keeps the bar tracks aligned in a column
                        // whatever the label length.
                        Text(
                            label,
                            color = textPrimary,
                            fontSize = 12.sp,
                            modifier = Modifier.width(64.dp)
                        )
                        // The outer box is the soft-coloured track that takes the remaining row
                        // width, and the inner box is the filled portion drawn inside it.
                        Box(
                            Modifier
                                .weight(1f)
                                .height(6.dp)
                                .clip(RoundedCornerShape(3.dp))
                                .background(primarySoft)
                        ) {
                            // The fill fraction is count divided by the largest count, and the
                            // first row is drawn in gold, while the rest use primary.
                            Box(
                                Modifier
                                    .fillMaxWidth(count.toFloat() / max.toFloat())
                                    .height(6.dp)
                                    .clip(RoundedCornerShape(3.dp))
                                    .background(if (idx == 0) gold else primary)
                            )
                        }
                        Spacer(Modifier.width(8.dp))
                        Text("$count", color = textHint, fontSize = 10.sp)
                    }
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        TrainingSection(title = "理论工具")
        Spacer(Modifier.height(10.dp))

        Row(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The tool routes carry no subject, so they open the same way whichever subject is
            // selected.
            TrainingCard(
                onClick = { navController.navigate("traffic_logo_category") },
                modifier = Modifier.weight(1f)
            ) {
                Text("交通标志", color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(3.dp))
                Text("图标速查", color = textHint, fontSize = 10.sp)
            }
            Spacer(Modifier.width(12.dp))
            TrainingCard(
                onClick = { navController.navigate("memory_cards") },
                modifier = Modifier.weight(1f)
            ) {
                Text("数字记忆", color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(3.dp))
                Text("记忆卡片", color = textHint, fontSize = 10.sp)
            }
        }

        Spacer(Modifier.height(20.dp))

        // 模拟考试入口，按当前科目进入。
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(cardSurface)
                .border(1.dp, cardBorder, RoundedCornerShape(14.dp))
                .clickable { navController.navigate("simulation_exam?subjectType=$subject") }
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text("模拟考试", color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(2.dp))
                Text("需要整卷自测时再用", color = textHint, fontSize = 10.sp)
            }
            // The chevron is plain text, and taps anywhere on the row reach the clickable modifier
            // on the enclosing Row.
            Text("›", color = textHint, fontSize = 18.sp)
        }

        Spacer(Modifier.height(16.dp))
        TrainingCaption(
            text = "理论部分只做保温：少量、按天、可中断。练车和路考才是主线。",
            modifier = Modifier.padding(horizontal = 20.dp)
        )
        // Extra bottom space so the last caption can scroll clear of the screen edge.
        Spacer(Modifier.height(28.dp))
    }
}
