/*
 * Shows one field-training project as a screen with a C1/C2 toggle, an animated track player, step
 * cards, an optional C2 note and a list of common faults. One progress value from 0 to 1 drives it
 * all. A frame loop advances it while playing, and the player's step buttons and the step cards
 * set it straight to a step's start fraction. The current step is derived from progress, and each
 * change of current step makes the voice coach speak that step's voice line; the coach is shut
 * down when the screen leaves composition. If the catalog has no project for the id, the player
 * and lists are replaced by a not-found caption under the header.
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
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.cynenix.adapp.data.training.FieldPaths
import com.cynenix.adapp.data.training.TrainingCatalog
import com.cynenix.adapp.service.VoiceCoach
import com.cynenix.adapp.ui.theme.cardBorder
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.gold
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.primarySoft
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary

/**
 * 场地项目详情：C1/C2 切换、轨迹动画 [FieldMotionPlayer]（播放/单步/1x·2x·0.5x），
 * 教练语音逐步读出口令，下方为分步操作与易错提示。
 */
@Composable
fun FieldProjectScreen(navController: NavController, projectId: String) {
    // The project may be null. Every use above the check at the scroll column goes through a safe
    // call, and the code after that check uses it as non-null.
    val project = TrainingCatalog.fieldProject(projectId)
    // The licence choice only changes the label next to the toggle and whether the C2 note card is
    // shown. The track and the step cards are the same for both.
    var licenceIndex by remember { mutableIntStateOf(0) } // 0 = C1, 1 = C2
    // Track, progress, playing and speed are keyed on projectId, so opening another project resets
    // playback. licenceIndex is not keyed and keeps the C1/C2 choice.
    val track = remember(projectId) { FieldPaths.of(projectId) }
    var progress by remember(projectId) { mutableFloatStateOf(0f) }
    var playing by remember(projectId) { mutableStateOf(false) }
    var speed by remember(projectId) { mutableFloatStateOf(1f) }
    // 1x 速度下整条轨迹约 14 秒播完
    LaunchedEffect(playing, speed) {
        if (!playing) return@LaunchedEffect
        // This first frame time only sets the baseline, so the first increment covers one frame
        // interval. A change of playing or speed cancels the old loop and takes a fresh baseline,
        // so time spent paused is never added to progress.
        var prev = withFrameNanos { it }
        while (true) {
            val now = withFrameNanos { it }
            // Worked number: at 60 fps a frame is about 0.0167 s, and 0.0167 / 14 gives about
            // 0.0012 progress per frame at 1x, or about 0.0024 at 2x. The clamp keeps progress
            // from passing 1.
            progress = (progress + (now - prev) / 1_000_000_000f / 14f * speed).coerceAtMost(1f)
            // Clearing playing relaunches this effect, and the relaunched effect returns at once.
            // The break also ends the current loop.
            if (progress >= 1f) { playing = false; break }
            prev = now
        }
    }
    val stepFractions = track.stepFractions
    // The current step is the last step whose start fraction has been reached. The small tolerance
    // lets progress sitting a hair below a fraction still count as that step. Example: with
    // fractions [0, 0.3, 0.7] and progress 0.5, the result is index 1. Before the first fraction,
    // or with no fractions, indexOfLast returns -1, which is clamped to 0.
    val currentStep = stepFractions.indexOfLast { progress >= it - 0.0005f }.coerceAtLeast(0)
    // 教练语音：每到一步（播放经过或单步跳到）读出该步口令；离开页面时释放引擎。
    val context = LocalContext.current
    // Without a key, remember keeps a single coach for as long as this screen stays composed. That
    // single coach matches the single shutdown in the DisposableEffect below.
    val coach = remember { VoiceCoach(context) }
    DisposableEffect(Unit) { onDispose { coach.shutdown() } }
    // Keyed only on the step index, so it speaks once per step change and not once per frame, and
    // on first composition it speaks step 0. getOrNull skips speaking when the index is beyond the
    // project's steps or the project is null.
    LaunchedEffect(currentStep) { project?.steps?.getOrNull(currentStep)?.let { coach.speak(it.voice) } }

    Column(Modifier.fillMaxSize().background(pageBackground)) {
        TrainingPageHeader(
            title = project?.name ?: "场地项目",
            subtitle = project?.subtitle,
            onBack = { navController.popBackStack() },
        )
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 30.dp),
        ) {
            // This return leaves only the scroll column's content, so the header stays visible
            // above the caption.
            if (project == null) {
                TrainingCaption("未找到该项目", Modifier.padding(20.dp))
                return@Column
            }

            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                TrainingSegmented(listOf("C1", "C2"), licenceIndex) { licenceIndex = it }
                Spacer(Modifier.width(10.dp))
                Text(
                    if (licenceIndex == 0) "手动挡主线步骤" else "只看与 C1 不同处",
                    color = textHint, fontSize = 10.sp,
                )
            }
            Spacer(Modifier.height(10.dp))
            // Pressing play once progress has reached the end restarts from 0. The step buttons
            // pause playback and jump to the previous or next fraction, clamped at the first and
            // last. Each speed tap cycles 1x to 2x to 0.5x and back to 1x, and a speed change
            // relaunches the frame loop.
            FieldMotionPlayer(
                track = track,
                stepTitles = project.steps.map { it.title },
                progress = progress,
                playing = playing,
                speed = speed,
                modifier = Modifier.padding(horizontal = 20.dp),
                onTogglePlay = {
                    if (progress >= 1f) { progress = 0f; playing = true } else playing = !playing
                },
                onPrevStep = { playing = false; progress = stepFractions[(currentStep - 1).coerceAtLeast(0)] },
                onNextStep = {
                    playing = false
                    progress = stepFractions[(currentStep + 1).coerceAtMost(stepFractions.lastIndex)]
                },
                onSpeedChange = { speed = when (speed) { 1f -> 2f; 2f -> 0.5f; else -> 1f } },
            )
            Spacer(Modifier.height(8.dp))
            TrainingCaption(
                "播放时看轨迹，单步时对照下方步骤卡；图中点位为示意，实际以所在考场标线为准。",
                Modifier.padding(horizontal = 22.dp),
            )

            Spacer(Modifier.height(18.dp))
            TrainingSection("分步操作", "${project.steps.size} 步")
            Spacer(Modifier.height(10.dp))

            // The highlight follows the current step, so it moves from card to card during
            // playback as well as after taps.
            project.steps.forEachIndexed { index, step ->
                val selected = index == currentStep
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .padding(bottom = 10.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(if (selected) Color(0x14E0A03C) else cardSurface)
                        .border(1.dp, if (selected) gold else cardBorder, RoundedCornerShape(16.dp))
                        .clickable {
                            // Tapping a card pauses playback first, so the frame loop does not
                            // move progress away from the chosen step.
                            playing = false
                            // getOrElse falls back to 0 when the project lists more steps than the
                            // track has fractions. Jumping to a fraction changes the current step,
                            // which in turn triggers that step's voice line.
                            progress = track.stepFractions.getOrElse(index) { 0f }
                        }
                        .padding(14.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Box(
                        modifier = Modifier
                            .size(26.dp)
                            .clip(RoundedCornerShape(9.dp))
                            .background(if (selected) gold else primarySoft),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            "${index + 1}",
                            color = if (selected) Color.White else primary,
                            fontSize = 12.sp, fontWeight = FontWeight.Bold,
                        )
                    }
                    Spacer(Modifier.width(11.dp))
                    Column(Modifier.weight(1f)) {
                        Text(
                            step.title, color = textPrimary, fontSize = 14.sp,
                            fontWeight = FontWeight.Bold, lineHeight = 20.sp,
                        )
                        Spacer(Modifier.height(7.dp))
                        Row {
                            InfoChip(step.focus, primary, primarySoft)
                            Spacer(Modifier.width(6.dp))
                            InfoChip(step.gear, textSecondary, primarySoft)
                        }
                        Spacer(Modifier.height(6.dp))
                        Text("看点：" + step.mirror, color = textHint, fontSize = 10.sp)
                        Spacer(Modifier.height(5.dp))
                        Text("口令：" + step.voice, color = primary, fontSize = 10.sp, lineHeight = 15.sp)
                    }
                }
            }
            // The note card only appears with C2 selected, placed between the step cards and the
            // faults section.
            if (licenceIndex == 1) {
                Spacer(Modifier.height(6.dp))
                TrainingCard(Modifier.padding(horizontal = 20.dp)) {
                    Text("C2 差异提示", color = gold, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(6.dp))
                    Text(project.c2Note, color = textSecondary, fontSize = 11.sp, lineHeight = 17.sp)
                }
            }

            Spacer(Modifier.height(18.dp))
            TrainingSection("易错与扣分点")
            Spacer(Modifier.height(10.dp))
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(cardSurface)
                    .border(1.dp, cardBorder, RoundedCornerShape(16.dp))
                    .padding(16.dp),
            ) {
                // A divider with spacing goes before every fault except the first, so the dividers
                // only ever sit between two faults.
                project.commonFaults.forEachIndexed { i, fault ->
                    if (i > 0) {
                        Spacer(Modifier.height(10.dp))
                        TrainingDivider()
                        Spacer(Modifier.height(10.dp))
                    }
                    Row(verticalAlignment = Alignment.Top) {
                        // The fixed top padding lines the small gold dot up with the first line of
                        // the fault text, because the row aligns its children to the top.
                        Box(
                            modifier = Modifier
                                .padding(top = 5.dp)
                                .size(5.dp)
                                .clip(RoundedCornerShape(3.dp))
                                .background(gold),
                        )
                        Spacer(Modifier.width(9.dp))
                        Text(fault, color = textSecondary, fontSize = 11.sp, lineHeight = 17.sp)
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            TrainingCaption(
                "评判标准以《机动车驾驶人考试内容和方法》及当地考场规定为准。",
                Modifier.padding(horizontal = 20.dp),
            )
            Spacer(Modifier.height(8.dp))
        }
    }
}
