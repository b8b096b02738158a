/*
 * Shows a road-test project as a step-by-step spoken command script and lets the user walk through
 * it by hand or automatically. The project is looked up by id, and remembered Compose state holds
 * the current step index, an auto-play flag and a finished flag; the progress bar, the large
 * current-step card, the clickable step list and the finish card are all drawn from these three
 * values. One VoiceCoach lives for as long as the screen is composed and is shut down on dispose.
 * Its settled and ready flags are polled once at start, which picks the voice status label and
 * decides whether the announce button speaks or shows a toast. Auto-play is a LaunchedEffect keyed
 * on autoPlay and stepIndex: each step change restarts it, and the chain runs through advance()
 * until the last step sets finished.
 */
package com.cynenix.adapp.ui.screens

import android.widget.Toast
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.cynenix.adapp.data.training.TrainingCatalog
import com.cynenix.adapp.service.VoiceCoach
import com.cynenix.adapp.ui.theme.cardBorder
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.gold
import com.cynenix.adapp.ui.theme.goldSoft
import com.cynenix.adapp.ui.theme.onPrimaryDark
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.primaryDark
import com.cynenix.adapp.ui.theme.primarySoft
import com.cynenix.adapp.ui.theme.success
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary
import kotlinx.coroutines.delay

/**
 * 路考项目：系统离线语音口令（分步自动播报）+ 步骤列表跟随高亮。
 */
@Composable
fun RoadProjectScreen(navController: NavController, projectId: String) {
    // An unknown id gives null here; later reads use safe calls, and the body then shows only a
    // not-found caption instead of the script.
    val project = TrainingCatalog.roadProject(projectId)
    val context = LocalContext.current
    // remember keeps a single coach across recompositions, so the one instance that the
    // DisposableEffect below shuts down is the same one every button talks to.
    val coach = remember { VoiceCoach(context) }
    // Zero-based index into steps; every label adds 1 to it for display.
    var stepIndex by remember { mutableIntStateOf(0) }
    var autoPlay by remember { mutableStateOf(false) }
    // Only advance() on the last step sets this; Previous, a step-list tap and restarting
    // auto-play from the finished state clear it.
    var finished by remember { mutableStateOf(false) }
    // TTS 引擎异步初始化；初始化完成后再判定就绪状态。
    var voiceSettled by remember { mutableStateOf(false) }
    var voiceReady by remember { mutableStateOf(false) }

    // Keyed on Unit, so this runs once when the screen leaves composition and releases the engine
    // built by remember.
    DisposableEffect(Unit) { onDispose { coach.shutdown() } }
    // 最多等待约 2 秒，待引擎初始化完成后读取 ready。
    LaunchedEffect(Unit) {
        var waited = 0
        // Polls every 100 ms up to 20 times. If the coach settles after 1.3 s, the loop exits with
        // waited = 13; if it never settles, voiceSettled stays false and the status label stays
        // hidden.
        while (!coach.settled && waited < 20) { delay(100); waited++ }
        // Both flags are copied once here; the screen does not pick up later changes in the coach.
        voiceSettled = coach.settled
        voiceReady = coach.ready
    }

    // Only a missing project falls back to an empty list; the isEmpty guards below keep index
    // lookups from running on it.
    val steps = project?.boardSteps ?: emptyList()

    // 推进到下一步；末步时标记完成并结束自动播报。
    fun advance() {
        // With no steps, lastIndex is -1, so without this guard the else branch would mark an
        // empty script finished.
        if (steps.isEmpty()) return
        // With 5 steps, lastIndex is 4: indexes 0 to 3 increment. At 4 the index stays put,
        // finished turns on and auto-play stops, so the last step stays highlighted.
        if (stepIndex < steps.lastIndex) stepIndex++ else { finished = true; autoPlay = false }
    }

    // 自动口令：朗读当前步，按文字长度等待后进入下一步。
    LaunchedEffect(autoPlay, stepIndex) {
        // Compose cancels the previous run whenever autoPlay or stepIndex changes, so a manual
        // step change during the wait restarts the timing from the new step.
        if (!autoPlay || steps.isEmpty()) return@LaunchedEffect
        coach.tick()
        coach.speak(steps[stepIndex])
        // The wait is 1400 ms plus 190 ms per character, clamped to 2.4–9 s. For example, 10
        // characters give 3300 ms, 3 characters give 1970 ms raised to 2400, and 50 characters
        // give 10900 ms cut to 9000.
        delay((1400L + steps[stepIndex].length * 190L).coerceIn(2400L, 9000L))
        // autoPlay is checked again after the delay. advance() then changes stepIndex, which
        // relaunches this effect for the next step, or ends the chain on the last step.
        if (autoPlay) advance()
    }

    Column(modifier = Modifier.fillMaxSize().background(pageBackground)) {
        // The subtitle is null when the project or its tag is null; the back action pops the
        // navigation stack.
        TrainingPageHeader(
            project?.name ?: "路考项目",
            project?.tag?.let { "$it · 共 ${steps.size} 步口令" },
            { navController.popBackStack() }
        )
        if (project == null) {
            TrainingCaption("未找到该项目", Modifier.padding(20.dp))
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(bottom = 30.dp)
            ) {
                // 进度摘要 + 当前步（大字主口令）
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Shown one-based, so index 2 of 5 steps reads as step 3 of 5.
                    Text(
                        "第 ${stepIndex + 1} / ${steps.size} 步",
                        color = primary, fontSize = 12.sp, fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.weight(1f))
                    // The label appears only after polling saw the engine settle; before that, or
                    // if it never settles, this spot stays empty.
                    if (voiceSettled) {
                        Text(
                            if (voiceReady) "语音播报已就绪" else "无中文语音 · 震动节拍",
                            color = if (voiceReady) success else textHint, fontSize = 10.sp
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth().padding(horizontal = 20.dp).height(5.dp)
                        .clip(RoundedCornerShape(3.dp)).background(primarySoft),
                    verticalAlignment = Alignment.Top
                ) {
                    // The fill fraction is (stepIndex + 1) / size, so index 2 of 5 fills 60%. An
                    // empty list is forced to 0 so that it never divides by zero.
                    Box(
                        Modifier.fillMaxHeight().fillMaxWidth(
                            if (steps.isEmpty()) 0f else (stepIndex + 1).toFloat() / steps.size
                        ).clip(RoundedCornerShape(3.dp)).background(gold)
                    )
                }

                Spacer(Modifier.height(16.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth().padding(horizontal = 20.dp)
                        .clip(RoundedCornerShape(22.dp))
                        .background(Brush.linearGradient(listOf(Color(0xFF2B4C82), primaryDark)))
                        .padding(20.dp)
                ) {
                    Column {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            InfoChip("口令 ${stepIndex + 1}", onPrimaryDark, gold)
                            Spacer(Modifier.weight(1f))
                            Text("把动作做完再看下一步", color = Color.White.copy(alpha = 0.6f), fontSize = 10.sp)
                        }
                        Spacer(Modifier.height(16.dp))
                        // getOrElse yields empty text for an empty list instead of throwing on
                        // index 0.
                        Text(
                            steps.getOrElse(stepIndex) { "" },
                            color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.Bold, lineHeight = 29.sp
                        )
                        Spacer(Modifier.height(20.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                Modifier
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(Color.White.copy(alpha = 0.14f))
                                    .clickable {
                                        // Does nothing on the first step. Otherwise it steps back,
                                        // clears finished and speaks the new step; auto-play is
                                        // left on, and the index change restarts its effect from
                                        // here.
                                        if (stepIndex > 0) { stepIndex--; finished = false; coach.tick(); coach.speak(steps[stepIndex]) }
                                    }
                                    .padding(horizontal = 16.dp, vertical = 10.dp)
                            ) { Text("上一步", color = Color.White, fontSize = 12.sp) }
                            Spacer(Modifier.width(10.dp))
                            Box(
                                Modifier
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(Color.White.copy(alpha = 0.14f))
                                    .clickable {
                                        // The tick always runs; the step is spoken only when the
                                        // engine reported ready during the initial poll, and
                                        // otherwise a short toast explains the fallback.
                                        coach.tick()
                                        if (voiceReady) coach.speak(steps[stepIndex])
                                        else Toast.makeText(context, "当前设备无中文语音，已用震动节拍", Toast.LENGTH_SHORT).show()
                                    }
                                    .padding(horizontal = 16.dp, vertical = 10.dp)
                            ) { Text("播报", color = Color.White, fontSize = 12.sp) }
                            Spacer(Modifier.width(10.dp))
                            Box(
                                Modifier
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(gold)
                                    .clickable {
                                        // advance() runs before speak so the new index is read. On
                                        // the last step it sets finished and nothing is spoken.
                                        coach.tick()
                                        advance()
                                        if (!finished) coach.speak(steps[stepIndex])
                                    }
                                    .padding(horizontal = 18.dp, vertical = 10.dp)
                            ) {
                                Text(
                                    if (stepIndex == steps.lastIndex) "完成" else "下一步",
                                    color = Color(0xFF1E2A3A), fontSize = 12.sp, fontWeight = FontWeight.Bold
                                )
                            }
                            Spacer(Modifier.weight(1f))
                            Box(
                                Modifier
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(if (autoPlay) gold else Color.White.copy(alpha = 0.14f))
                                    .clickable {
                                        // Starting auto-play from the finished state first rewinds
                                        // to step 0; otherwise it resumes from the current step.
                                        if (!autoPlay) {
                                            if (finished) { stepIndex = 0; finished = false }
                                            autoPlay = true
                                        } else {
                                            // Clearing autoPlay cancels the running effect through
                                            // its key, and stop() ends whatever is being spoken
                                            // right now.
                                            autoPlay = false
                                            coach.stop()
                                        }
                                    }
                                    .padding(horizontal = 14.dp, vertical = 10.dp)
                            ) {
                                Text(
                                    if (autoPlay) "暂停" else "自动",
                                    color = if (autoPlay) Color(0xFF1E2A3A) else Color.White, fontSize = 12.sp
                                )
                            }
                        }
                    }
                }

                // Appears once the last step has been passed and leads to the training_log route.
                if (finished) {
                    Spacer(Modifier.height(12.dp))
                    Row(
                        modifier = Modifier
                            .fillMaxWidth().padding(horizontal = 20.dp)
                            .clip(RoundedCornerShape(16.dp)).background(goldSoft)
                            .clickable { navController.navigate("training_log") }
                            .padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text("本项口令已走完", color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.height(3.dp))
                            Text("练完记一笔，训练计划会跟着调整", color = textSecondary, fontSize = 10.sp)
                        }
                        Text("去记录 ›", color = gold, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }

                // C2 差异提示
                Spacer(Modifier.height(20.dp))
                TrainingSection("C2 差异提示")
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth().padding(horizontal = 20.dp)
                        .clip(RoundedCornerShape(14.dp)).background(cardSurface)
                        .border(1.dp, cardBorder, RoundedCornerShape(14.dp))
                        .padding(14.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Box(
                        Modifier.size(18.dp).clip(RoundedCornerShape(6.dp)).background(primarySoft),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("C2", color = primary, fontSize = 8.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.width(10.dp))
                    // project is known to be non-null in this else branch, so its id is read
                    // directly.
                    Text(
                        TrainingCatalog.roadC2Note(project.id),
                        color = textSecondary, fontSize = 11.sp, lineHeight = 18.sp
                    )
                }

                // 步骤列表（点击跳到该步）
                Spacer(Modifier.height(20.dp))
                TrainingSection("口令脚本", "${steps.size} 步")
                Spacer(Modifier.height(8.dp))
                Column(
                    modifier = Modifier
                        .fillMaxWidth().padding(horizontal = 20.dp)
                        .clip(RoundedCornerShape(16.dp)).background(cardSurface)
                        .border(1.dp, cardBorder, RoundedCornerShape(16.dp))
                        .padding(16.dp)
                ) {
                    // Each row reads stepIndex, so the highlight moves with manual and automatic
                    // steps alike.
                    steps.forEachIndexed { index, step ->
                        if (index > 0) {
                            Spacer(Modifier.height(10.dp))
                            TrainingDivider()
                            Spacer(Modifier.height(10.dp))
                        }
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(10.dp))
                                .clickable {
                                    // Jumps to the tapped step, clears finished and always ends
                                    // auto-play. Unlike Previous and Next, it does not speak the
                                    // step.
                                    stepIndex = index; finished = false; coach.tick()
                                    if (autoPlay) coach.stop()
                                    autoPlay = false
                                }
                                .padding(vertical = 2.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            Box(
                                Modifier
                                    .size(24.dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(
                                        when {
                                            // The current step is gold, earlier steps use the soft
                                            // color and later steps use it at half opacity.
                                            index == stepIndex -> gold
                                            index < stepIndex -> primarySoft
                                            else -> primarySoft.copy(alpha = 0.5f)
                                        }
                                    ),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    "${index + 1}",
                                    color = if (index == stepIndex) Color.White else primary,
                                    fontSize = 11.sp, fontWeight = FontWeight.Bold
                                )
                            }
                            Spacer(Modifier.width(11.dp))
                            Text(
                                step,
                                color = if (index == stepIndex) textPrimary else textSecondary,
                                fontSize = 12.sp, lineHeight = 19.sp,
                                fontWeight = if (index == stepIndex) FontWeight.Bold else FontWeight.Normal
                            )
                        }
                    }
                }

                Spacer(Modifier.height(20.dp))
                TrainingSection("易错与评判要点")
                Spacer(Modifier.height(8.dp))
                Column(
                    modifier = Modifier
                        .fillMaxWidth().padding(horizontal = 20.dp)
                        .clip(RoundedCornerShape(16.dp)).background(cardSurface)
                        .border(1.dp, cardBorder, RoundedCornerShape(16.dp))
                        .padding(16.dp)
                ) {
                    // Uses the same divider-between-items pattern as the step list, so no divider
                    // appears above the first point.
                    project.points.forEachIndexed { index, point ->
                        if (index > 0) {
                            Spacer(Modifier.height(10.dp))
                            TrainingDivider()
                            Spacer(Modifier.height(10.dp))
                        }
                        Row(verticalAlignment = Alignment.Top) {
                            Box(Modifier.padding(top = 5.dp).size(5.dp).clip(RoundedCornerShape(3.dp)).background(gold))
                            Spacer(Modifier.width(9.dp))
                            Text(point, color = textSecondary, fontSize = 11.sp, lineHeight = 17.sp)
                        }
                    }
                }

                Spacer(Modifier.height(14.dp))
                // Static caption; it does not change with voiceReady.
                Text(
                    "语音播报使用系统离线 TTS，不联网；不支持中文语音时用震动与文字节拍代替。",
                    color = textHint, fontSize = 10.sp, lineHeight = 16.sp,
                    modifier = Modifier.padding(horizontal = 20.dp)
                )
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}
