/*
 * Shows a scrollable study-statistics page with a header, a gradient card of three totals, a
 * seven-day bar chart of study minutes, and a table of daily, weekly and cumulative figures.
 * StudyRecordsScreen keeps each figure in its own remembered state and fills them once from
 * TopicService.topicDao and StudyRecordService inside a LaunchedEffect. The UI recomposes as each
 * assignment lands. The private composables StatCell, OverviewRow and RowDivider only lay out
 * strings the screen has already formatted. shortDate turns the chart's date keys into axis
 * labels.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.cynenix.adapp.data.db.StudyTotals
import com.cynenix.adapp.service.DayStat
import com.cynenix.adapp.service.StudyRecordService
import com.cynenix.adapp.service.TopicService
import com.cynenix.adapp.ui.theme.cardBorder
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.gradientStart
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.primaryDark
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary

@Composable
fun StudyRecordsScreen(navController: NavController) {
    // These defaults (empty totals, zeros, empty DayStat, empty list) are what renders until
    // loading finishes, and what remains for any value the load never reaches.
    var stats by remember { mutableStateOf(StudyTotals()) }
    var wrongTotal by remember { mutableIntStateOf(0) }
    var totalMinutes by remember { mutableIntStateOf(0) }
    var studyDays by remember { mutableIntStateOf(0) }
    var streakDays by remember { mutableIntStateOf(0) }
    var today by remember { mutableStateOf(DayStat()) }
    var week by remember { mutableStateOf(DayStat()) }
    var last7 by remember { mutableStateOf<List<DayStat>>(emptyList()) }

    // Keyed on Unit, so it runs once when the screen enters composition and not on every
    // recomposition. The totals are read first because ensureSeeded receives them, and it is
    // called before any other StudyRecordService read. Fields are assigned one at a time, so if a
    // call throws, earlier fields keep their loaded values and later ones keep their defaults. The
    // exception is swallowed without any message.
    LaunchedEffect(Unit) {
        try {
            stats = TopicService.topicDao.getStudyTotals()
            StudyRecordService.ensureSeeded(stats)
            // Only totalWrongQuestions is kept from this result, and it feeds the last row of the
            // overview table.
            wrongTotal = TopicService.topicDao.getWrongQuestionStats(null).totalWrongQuestions
            totalMinutes = StudyRecordService.totalMinutes()
            studyDays = StudyRecordService.studyDays()
            streakDays = StudyRecordService.streak()
            today = StudyRecordService.today()
            week = StudyRecordService.thisWeek()
            last7 = StudyRecordService.last7()
        } catch (_: Exception) {}
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground)
            .verticalScroll(rememberScrollState())
    ) {
        // The 40dp spacer at the end mirrors the 40dp back arrow, so the weighted title stays
        // centred across the full width.
        Row(
            modifier = Modifier.fillMaxWidth().statusBarsPadding()
                .background(cardSurface).padding(horizontal = 8.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Tapping the arrow pops the navigation back stack to leave the screen.
            Text(
                "‹", modifier = Modifier.size(40.dp).clickable { navController.popBackStack() },
                color = textPrimary, fontSize = 32.sp, textAlign = TextAlign.Center
            )
            Text(
                "学习记录", modifier = Modifier.weight(1f),
                color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.width(40.dp))
        }

        Spacer(Modifier.height(16.dp))

        // 顶部渐变汇总卡
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                .shadow(10.dp, RoundedCornerShape(14.dp),
                    ambientColor = primary.copy(alpha = 0.16f),
                    spotColor = primary.copy(alpha = 0.16f))
                .clip(RoundedCornerShape(14.dp))
                .background(Brush.linearGradient(listOf(gradientStart, primaryDark)))
                .padding(vertical = 20.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each cell has weight 1f, so the three totals split the card into equal thirds.
            StatCell("$totalMinutes", "累计学习(分钟)", Modifier.weight(1f))
            StatCell("${stats.answered}", "已做题目", Modifier.weight(1f))
            StatCell("$studyDays", "学习天数", Modifier.weight(1f))
        }

        Spacer(Modifier.height(16.dp))

        // 近7天学习时长图表
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(12.dp)).background(cardSurface)
                .border(1.dp, cardBorder, RoundedCornerShape(12.dp)).padding(18.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.width(3.dp).height(15.dp).clip(RoundedCornerShape(2.dp)).background(primary))
                Spacer(Modifier.width(8.dp))
                Text("近 7 天学习时长", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.weight(1f))
                Text("单位：分钟", color = textSecondary, fontSize = 11.sp)
            }
            Spacer(Modifier.height(16.dp))

            // maxM is the largest single day's minutes and scales every bar. It is 0 when the list
            // is empty or when every day is zero.
            val maxM = last7.maxOfOrNull { it.minutes } ?: 0
            // The last element's date is treated as today. Any entry with that same date is drawn
            // in the solid colour and labelled 今天.
            val todayKey = last7.lastOrNull()?.date
            Row(
                modifier = Modifier.fillMaxWidth().height(140.dp),
                verticalAlignment = Alignment.Bottom
            ) {
                last7.forEach { d ->
                    val isToday = d.date == todayKey
                    // With no minutes at all, every bar is a flat 4dp. Otherwise the height is 6dp
                    // plus an integer share of 74dp, so bars range from 6 to 80dp. For example,
                    // maxM 30 and 15 minutes gives 6 + 1110/30 = 43dp, and the busiest day always
                    // reaches 80dp.
                    val barH = if (maxM <= 0) 4.dp
                               else (6 + (d.minutes * 74 / maxM)).dp
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Days with zero minutes get an empty label instead of "0", leaving only
                        // the bar.
                        Text(
                            if (d.minutes > 0) "${d.minutes}" else "",
                            color = textSecondary, fontSize = 10.sp
                        )
                        Spacer(Modifier.height(4.dp))
                        Box(
                            modifier = Modifier.width(20.dp).height(barH)
                                .clip(RoundedCornerShape(6.dp))
                                .background(if (isToday) primary else primary.copy(alpha = 0.42f))
                        )
                        Spacer(Modifier.height(7.dp))
                        Text(
                            if (isToday) "今天" else shortDate(d.date),
                            color = if (isToday) primary else textSecondary,
                            fontSize = 11.sp
                        )
                    }
                }
            }
            // This hint appears only when no day in the list has any minutes, which is the same
            // case that flattens every bar to 4dp.
            if (maxM <= 0) {
                Spacer(Modifier.height(12.dp))
                Text("学习时长从本版本开始累计，做满 1 分钟就会出现在这里", color = textHint, fontSize = 11.sp)
            }
        }

        Spacer(Modifier.height(16.dp))

        // 学习概览明细表
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(12.dp)).background(cardSurface)
                .border(1.dp, cardBorder, RoundedCornerShape(12.dp)).padding(18.dp)
        ) {
            Text("学习概览", color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(14.dp))
            OverviewRow("今日已做", "${today.questions} 题")
            RowDivider()
            // Accuracy shows a dash instead of a percentage when today has no questions. The
            // cumulative row below applies the same rule to stats.answered.
            OverviewRow("今日正确率", if (today.questions > 0) "${today.accuracy}%" else "—")
            RowDivider()
            OverviewRow("今日学习", "${today.minutes} 分钟")
            RowDivider()
            OverviewRow("本周已做", "${week.questions} 题")
            RowDivider()
            OverviewRow("本周学习", "${week.minutes} 分钟")
            RowDivider()
            OverviewRow("连续学习", "$streakDays 天")
            RowDivider()
            OverviewRow("累计正确率", if (stats.answered > 0) "${stats.accuracy}%" else "—")
            RowDivider()
            // Totals under 60 minutes are shown in minutes. Larger totals are split into hours and
            // leftover minutes, so 135 becomes "2 小时 15 分".
            val durText = if (totalMinutes < 60) "$totalMinutes 分钟"
                          else "${totalMinutes / 60} 小时 ${totalMinutes % 60} 分"
            OverviewRow("累计用时", durText)
            RowDivider()
            OverviewRow("错题数量", "$wrongTotal 题")
        }

        Spacer(Modifier.height(28.dp))
    }
}

/**
 * Stacks a large white value over a dimmer white label for the gradient card. The caller's
 * modifier carries the weight that sizes the cell.
 */
@Composable
private fun StatCell(value: String, label: String, modifier: Modifier = Modifier) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = modifier) {
        Text(value, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(label, color = Color.White.copy(alpha = 0.78f), fontSize = 12.sp, textAlign = TextAlign.Center)
    }
}

/**
 * The label takes all the remaining width, which pushes the value to the right edge of the table
 * row.
 */
@Composable
private fun OverviewRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Text(
            label, modifier = Modifier.weight(1f),
            color = textSecondary, fontSize = 14.sp
        )
        Text(value, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * The 10dp vertical padding on this divider is what spaces the overview rows apart.
 */
@Composable
private fun RowDivider() {
    HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp),
        color = cardBorder)
}

/**
 * Splits the date on hyphens and returns it unchanged unless there are exactly three parts. The
 * year part is dropped. Leading zeros are trimmed from the month and day, and a part made only of
 * zeros becomes "0", so "03" and "05" give "3/5".
 */
private fun shortDate(date: String): String {
    // "yyyy-MM-dd" → "M/d"
    val p = date.split("-")
    if (p.size != 3) return date
    val m = p[1].trimStart('0').ifEmpty { "0" }
    val d = p[2].trimStart('0').ifEmpty { "0" }
    return "$m/$d"
}
