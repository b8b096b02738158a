/*
 * Renders a profile page made of four parts: a gradient header, a floating card of four metrics,
 * pairs of navigation cards for training and theory tools, and a list of settings and agreement
 * rows. MineScreen keeps every figure it shows in remembered state. A LaunchedEffect fills that
 * state from TopicService, StudyRecordService and TrainingLogStore, and runs again whenever an
 * EventBus listener bumps a version counter on TrainingLogStore.EVENT_UPDATED. Because the UI
 * reads those states directly, a reload updates the numbers in place. The private composables at
 * the end hold no state; they only lay out the text, icon and click callback they are given.
 */
package com.cynenix.adapp.ui.screens

import android.widget.Toast
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.cynenix.adapp.R
import com.cynenix.adapp.data.db.StudyTotals
import com.cynenix.adapp.service.StudyRecordService
import com.cynenix.adapp.service.TopicService
import com.cynenix.adapp.service.TrainingLogStore
import com.cynenix.adapp.ui.theme.accentSoft
import com.cynenix.adapp.ui.theme.cardBorder
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.divider
import com.cynenix.adapp.ui.theme.gold
import com.cynenix.adapp.ui.theme.onPrimaryDark
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.primaryDark
import com.cynenix.adapp.ui.theme.textArrow
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary
import com.cynenix.adapp.util.EventBus

/**
 * Screen entry point; showBack decides whether the header shows a back button that pops the
 * NavController stack, and every other tappable element navigates by a string route on the same
 * controller.
 */
@Composable
fun MineScreen(
    navController: NavController,
    showBack: Boolean = true,
) {
    val context = LocalContext.current
    // Each figure starts at an empty StudyTotals or zero, so the first frame shows zeros until the
    // LaunchedEffect below finishes loading.
    val totals = remember { mutableStateOf(StudyTotals()) }
    val wrongTotal = remember { mutableStateOf(0) }
    val collectCount = remember { mutableStateOf(0) }
    val studyStreak = remember { mutableStateOf(0) }
    val totalDays = remember { mutableStateOf(0) }
    val totalMinutes = remember { mutableStateOf(0) }
    val trainingDays = remember { mutableStateOf(0) }
    val trainingMinutes = remember { mutableStateOf(0) }
    // Counter with no meaning of its own; its only job is to change value so the LaunchedEffect
    // keyed on it restarts and reloads everything.
    val trainingLogVersion = remember { mutableIntStateOf(0) }

    // Keyed on Unit so the listener is registered once for the composition's lifetime rather than
    // on every recomposition.
    DisposableEffect(Unit) {
        // The lambda is held in a local val so the exact same reference can be passed to both
        // EventBus.on and EventBus.off.
        val listener: (Any?) -> Unit = {
            trainingLogVersion.intValue++
        }
        EventBus.on(TrainingLogStore.EVENT_UPDATED, listener)
        // Unregisters when the screen leaves composition; without this, the registration would
        // outlive the screen and keep bumping a counter nobody reads.
        onDispose { EventBus.off(TrainingLogStore.EVENT_UPDATED, listener) }
    }

    // Runs once on entry with key 0 and again each time the counter changes; Compose cancels any
    // run still in progress before starting the next.
    LaunchedEffect(trainingLogVersion.intValue) {
        // Values are assigned one at a time, so if a call throws partway through, the earlier
        // fields hold fresh data and the later ones keep their previous values.
        try {
            val loadedTotals = TopicService.topicDao.getStudyTotals()
            // StudyRecordService.ensureSeeded is given the freshly loaded totals before the
            // StudyRecordService reads below, and totals.value is published only after it returns.
            StudyRecordService.ensureSeeded(loadedTotals)
            totals.value = loadedTotals
            wrongTotal.value = TopicService.topicDao.getWrongQuestionStats(null).totalWrongQuestions
            // The collection count is the size of the full list returned, so the whole list is
            // fetched just to count it.
            collectCount.value = TopicService.getAllCollectedTopics().size
            studyStreak.value = StudyRecordService.streak()
            totalDays.value = StudyRecordService.studyDays()
            totalMinutes.value = StudyRecordService.totalMinutes()
            trainingDays.value = TrainingLogStore.trainingDays()
            trainingMinutes.value = TrainingLogStore.totalMinutes()
        } catch (e: Exception) { }
    }

    // The outer column paints the page background over the full screen; the inner column does the
    // scrolling, so the background does not move with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground)
    ) {
        // The whole page, header included, scrolls as one unit; rememberScrollState keeps the
        // position across recompositions.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
        ) {
            // —— 头部品牌区 ——
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(
                        topStart = 0.dp, topEnd = 0.dp,
                        bottomStart = 28.dp, bottomEnd = 28.dp
                    ))
                    .background(
                        Brush.verticalGradient(
                            listOf(Color(0xFF2B4C82), primaryDark)
                        )
                    )
            ) {
                // A 150dp box with 75dp corners is a full circle; offsetting it 40dp right and
                // 48dp up pushes part of it outside the header, and the header's clip cuts that
                // part off.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = 40.dp, y = (-48).dp)
                        .size(150.dp)
                        .clip(RoundedCornerShape(75.dp))
                        .background(gold.copy(alpha = 0.12f))
                )
                // statusBarsPadding adds the status bar height on top of the 10dp, so the title
                // row starts below the system bar; the 40dp bottom padding leaves room for the
                // metrics card that is pulled up over the header.
                Column(
                    modifier = Modifier
                        .statusBarsPadding()
                        .padding(start = 20.dp, end = 20.dp, top = 10.dp, bottom = 40.dp)
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // When showBack is false, both the back box and its 10dp spacer are left
                        // out, and the weighted title starts at the left edge.
                        if (showBack) {
                            Box(
                                modifier = Modifier
                                    .size(32.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(Color.White.copy(alpha = 0.14f))
                                    .clickable { navController.popBackStack() },
                                contentAlignment = Alignment.Center
                            ) {
                                Text("‹", color = Color.White, fontSize = 22.sp)
                            }
                            Spacer(modifier = Modifier.width(10.dp))
                        }
                        Text(
                            "我的",
                            modifier = Modifier.weight(1f),
                            color = Color.White,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // The gear icon goes to the same "settings" route as the first row in the
                        // settings list further down.
                        Box(
                            modifier = Modifier
                                .size(34.dp)
                                .clip(RoundedCornerShape(11.dp))
                                .background(Color.White.copy(alpha = 0.14f))
                                .clickable { navController.navigate("settings") },
                            contentAlignment = Alignment.Center
                        ) {
                            Image(
                                painter = painterResource(R.drawable.ic_setting),
                                contentDescription = "设置",
                                modifier = Modifier.size(17.dp),
                                colorFilter = ColorFilter.tint(Color.White)
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(22.dp))

                    // 学员信息
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Fixed avatar with a single static character; it is not tied to any
                        // loaded data.
                        Box(
                            modifier = Modifier
                                .size(58.dp)
                                .clip(RoundedCornerShape(18.dp))
                                .background(gold),
                            contentAlignment = Alignment.Center
                        ) {
                            Text("安", color = onPrimaryDark, fontSize = 25.sp, fontWeight = FontWeight.Bold)
                        }
                        Spacer(modifier = Modifier.width(14.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text("本机学员", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                            Spacer(modifier = Modifier.height(4.dp))
                            Text("学习数据仅保存在当前设备", color = Color.White.copy(alpha = 0.58f), fontSize = 10.sp)
                        }
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(7.dp))
                                .background(Color.White.copy(alpha = 0.14f))
                                .padding(horizontal = 9.dp, vertical = 4.dp)
                        ) {
                            Text("单机版", color = gold, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }

            // —— 指标浮层 ——
            Row(
                modifier = Modifier
                    .offset(y = (-26).dp)
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .shadow(
                        elevation = 14.dp,
                        shape = RoundedCornerShape(20.dp),
                        ambientColor = primary.copy(alpha = 0.18f),
                        spotColor = primary.copy(alpha = 0.18f)
                    )
                    .clip(RoundedCornerShape(20.dp))
                    .background(cardSurface)
                    .padding(vertical = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The row's modifier order matters: the horizontal padding comes before shadow and
                // clip, so the card is inset 20dp, while the vertical padding comes after
                // background, so it sits inside the card.
                MineMetric(
                    value = "${trainingDays.value}",
                    label = "训练天数",
                    modifier = Modifier.weight(1f)
                )
                MineMetricDivider()
                MineMetric(
                    value = "${trainingMinutes.value}",
                    label = "练车分钟",
                    modifier = Modifier.weight(1f)
                )
                MineMetricDivider()
                MineMetric(
                    value = "${totals.value.answered}",
                    label = "理论已答",
                    modifier = Modifier.weight(1f)
                )
                MineMetricDivider()
                // StudyTotals.accuracy is shown as it is, with a percent sign appended; no
                // rounding or clamping happens here.
                MineMetric(
                    value = "${totals.value.accuracy}%",
                    label = "理论正确率",
                    modifier = Modifier.weight(1f)
                )
            }

            // The card above is shifted up 26dp with offset, which moves only its drawing and not
            // its layout slot, so the visual gap to this text is 26 + 6 = 32dp; on the header side
            // the card overlaps 26dp of the 40dp bottom padding, leaving 14dp clear below the
            // avatar row.
            Spacer(modifier = Modifier.height(6.dp))
            // The message depends only on trainingDays: zero, including before loading finishes,
            // gives the prompt text, and any positive value gives the count text.
            Text(
                text = if (trainingDays.value > 0) {
                    "已记录 ${trainingDays.value} 天练车，继续按计划推进"
                } else {
                    "先记录一次练车，训练计划会自动生成"
                },
                modifier = Modifier.padding(horizontal = 22.dp),
                color = textSecondary,
                fontSize = 11.sp
            )

            Spacer(modifier = Modifier.height(18.dp))

            // —— 练车管理 ——
            MineSection(title = "练车管理")
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The subtitle reuses the trainingDays state, so it changes together with the
                // first metric in the card above.
                MineToolCard(
                    title = "练车日志",
                    subtitle = "${trainingDays.value} 天",
                    icon = R.drawable.ic_progress_menu,
                    modifier = Modifier.weight(1f),
                    onClick = { navController.navigate("training_log") }
                )
                Spacer(modifier = Modifier.width(12.dp))
                // Unlike the cards around it, this subtitle and the ones for the vehicle and
                // checklist cards are fixed text, not loaded values.
                MineToolCard(
                    title = "训练计划",
                    subtitle = "7 天安排",
                    icon = R.drawable.ic_tab_training,
                    modifier = Modifier.weight(1f),
                    onClick = { navController.navigate("training_plan") }
                )
            }

            Spacer(modifier = Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                verticalAlignment = Alignment.Top
            ) {
                MineToolCard(
                    title = "车辆档案",
                    subtitle = "习惯点位",
                    icon = R.drawable.ic_exam_car,
                    modifier = Modifier.weight(1f),
                    onClick = { navController.navigate("vehicle_profile") }
                )
                Spacer(modifier = Modifier.width(12.dp))
                MineToolCard(
                    title = "考前清单",
                    subtitle = "20 项",
                    icon = R.drawable.ic_skill_book,
                    modifier = Modifier.weight(1f),
                    onClick = { navController.navigate("pre_exam_checklist") }
                )
            }

            Spacer(modifier = Modifier.height(22.dp))

            // —— 理论档案 ——
            MineSection(title = "理论档案")
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Shows the list size taken from TopicService.getAllCollectedTopics in the
                // LaunchedEffect.
                MineToolCard(
                    title = "我的收藏",
                    subtitle = "${collectCount.value} 题",
                    icon = R.drawable.ic_collect,
                    modifier = Modifier.weight(1f),
                    onClick = { navController.navigate("favorites") }
                )
                Spacer(modifier = Modifier.width(12.dp))
                // The subtitle comes from StudyRecordService.totalMinutes and is formatted by
                // durationText, for example 45 stays in minutes and 130 shows as 2 hours.
                MineToolCard(
                    title = "学习记录",
                    subtitle = durationText(totalMinutes.value),
                    icon = R.drawable.ic_progress_menu,
                    modifier = Modifier.weight(1f),
                    onClick = { navController.navigate("study_records") }
                )
            }

            Spacer(modifier = Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Shows totalWrongQuestions from the stats object returned for a null argument.
                MineToolCard(
                    title = "错题本",
                    subtitle = "${wrongTotal.value} 题",
                    icon = R.drawable.ic_wrong_book,
                    modifier = Modifier.weight(1f),
                    onClick = { navController.navigate("wrong_questions") }
                )
                Spacer(modifier = Modifier.width(12.dp))
                MineToolCard(
                    title = "交通标志",
                    subtitle = "图标速记",
                    icon = R.drawable.ic_traffic_skill,
                    modifier = Modifier.weight(1f),
                    onClick = { navController.navigate("traffic_logo_category") }
                )
            }

            Spacer(modifier = Modifier.height(22.dp))

            // —— 设置与协议 ——
            MineSection(title = "设置与协议")
            Spacer(modifier = Modifier.height(10.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(cardSurface)
                    .border(1.dp, cardBorder, RoundedCornerShape(18.dp))
            ) {
                // Shows no subtitle, so MineRow puts the arrow directly after the weighted title.
                MineRow(
                    title = "设置",
                    subtitle = null,
                    onClick = { navController.navigate("settings") }
                )
                MineDivider()
                // Uri.encode escapes the colon and slashes of the file URL so it stays one value
                // in the route's query string; the title is placed into the route unencoded.
                MineRow(
                    title = "用户协议",
                    subtitle = "本地页面",
                    onClick = {
                        val url = android.net.Uri.encode("file:///android_asset/legal/user_agreement.html")
                        navController.navigate("agreement?url=$url&title=用户协议")
                    }
                )
                MineDivider()
                MineRow(
                    title = "隐私政策",
                    subtitle = "本地页面",
                    onClick = {
                        val url = android.net.Uri.encode("file:///android_asset/legal/privacy.html")
                        navController.navigate("agreement?url=$url&title=隐私政策")
                    }
                )
                MineDivider()
                // deleteRecursively removes the cache directory and its contents, and its Boolean
                // result is ignored, so the toast appears whatever the outcome; none of the
                // displayed figures are reloaded.
                MineRow(
                    title = "清除缓存",
                    subtitle = null,
                    onClick = {
                        context.cacheDir.deleteRecursively()
                        Toast.makeText(context, "缓存已清除", Toast.LENGTH_SHORT).show()
                    }
                )
            }

            Spacer(modifier = Modifier.height(26.dp))

            // —— 版本信息 ——
            Text(
                text = "安心过驾考 v1.0.0\n科目二三实操陪练 · 理论保温 · 单机离线",
                modifier = Modifier.fillMaxWidth(),
                color = textHint,
                fontSize = 10.sp,
                textAlign = TextAlign.Center,
                lineHeight = 16.sp
            )

            Spacer(modifier = Modifier.height(40.dp))
        }
    }
}

/**
 * Below 60 the value is shown in minutes; from 60 up, integer division shows whole hours and drops
 * the remainder, so 125 becomes 2 hours; negative input falls into the minutes branch.
 */
private fun durationText(minutes: Int): String =
    if (minutes < 60) "$minutes 分钟" else "${minutes / 60} 小时"

/**
 * Lays out one metric as a bold value over a small label, centred; the caller passes a weighted
 * modifier so the four metrics share the row width equally.
 */
@Composable
private fun MineMetric(
    value: String,
    label: String,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(value, color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(4.dp))
        Text(label, color = textHint, fontSize = 9.sp)
    }
}

/**
 * A 1dp by 24dp line between metrics; it has no weight, so it keeps its fixed width while the
 * metrics split the rest of the row.
 */
@Composable
private fun MineMetricDivider() {
    Box(
        modifier = Modifier
            .width(1.dp)
            .height(24.dp)
            .background(divider)
    )
}

/**
 * Section heading: a 4dp by 15dp gold bar followed by the title, inset by the same 20dp as the
 * cards below it.
 */
@Composable
private fun MineSection(title: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .width(4.dp)
                .height(15.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(gold)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(title, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * icon is a drawable resource id handed to painterResource, and it is tinted with primary whatever
 * its own colours are.
 */
@Composable
private fun MineToolCard(
    title: String,
    subtitle: String,
    icon: Int,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // clip comes before clickable so the ripple follows the 16dp rounded corners, and clickable
    // comes before padding so the padded area is also tappable.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(cardSurface)
            .border(1.dp, cardBorder, RoundedCornerShape(16.dp))
            .clickable { onClick() }
            .padding(horizontal = 14.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(accentSoft),
            contentAlignment = Alignment.Center
        ) {
            // The card title doubles as the icon's content description, so the icon carries the
            // same accessibility label as the visible text.
            Image(
                painter = painterResource(icon),
                contentDescription = title,
                modifier = Modifier.size(19.dp),
                colorFilter = ColorFilter.tint(primary)
            )
        }
        Spacer(modifier = Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(2.dp))
            // maxLines = 1 keeps every card's subtitle to one line, so cards in a row keep the
            // same height even when a subtitle is long.
            Text(subtitle, color = textHint, fontSize = 9.sp, maxLines = 1)
        }
    }
}

/**
 * A list row with a gold dot, a weighted title, an optional subtitle and an arrow; the whole row
 * width is clickable.
 */
@Composable
private fun MineRow(
    title: String,
    subtitle: String?,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(6.dp)
                .clip(RoundedCornerShape(3.dp))
                .background(gold)
        )
        Spacer(modifier = Modifier.width(11.dp))
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = textPrimary,
            fontSize = 14.sp
        )
        // A null subtitle drops both the text and its 6dp spacer, so the arrow sits right after
        // the weighted title.
        if (subtitle != null) {
            Text(subtitle, color = textHint, fontSize = 11.sp)
            Spacer(modifier = Modifier.width(6.dp))
        }
        Text("›", color = textArrow, fontSize = 18.sp)
    }
}

/**
 * A hairline between list rows that starts 33dp in, which equals the row's 16dp start padding plus
 * the 6dp dot plus the 11dp spacer, so it lines up with the row titles.
 */
@Composable
private fun MineDivider() {
    // padding comes before background so the colour fills only the area after the 33dp inset,
    // while height fixes the line at 1dp.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .padding(start = 33.dp)
            .background(divider)
    )
}
