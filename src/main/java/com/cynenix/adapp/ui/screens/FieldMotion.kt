/*
 * Draws an animated top-down preview of a field track inside a card, with step info and playback
 * controls below it. The caller owns all playback state: it passes progress, playing and speed in,
 * and gets the button callbacks back, so this composable only renders. The canvas maps the track's
 * fractional scene coordinates into a padded area and draws them back to front: bays, scene
 * strokes, the full dashed path, the travelled trail, the start and end dots, the vehicle and the
 * labels. The current step is found by comparing progress against the track's step fractions.
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cynenix.adapp.data.training.FieldTrack
import com.cynenix.adapp.ui.theme.cardBorder
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.gold
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.primaryDark
import com.cynenix.adapp.ui.theme.primarySoft
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary

@Composable
fun FieldMotionPlayer(
    track: FieldTrack,
    stepTitles: List<String>,
    progress: Float,
    playing: Boolean,
    speed: Float,
    modifier: Modifier = Modifier,
    onTogglePlay: () -> Unit,
    onPrevStep: () -> Unit,
    onNextStep: () -> Unit,
    onSpeedChange: () -> Unit
) {
    // Text is drawn through the native canvas, which needs a framework Paint. remember keeps one
    // instance across recompositions; its size is set later inside the draw block, where sp can be
    // turned into pixels.
    val labelPaint = remember {
        android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
            color = android.graphics.Color.parseColor("#8D96A6")
        }
    }

    // Takes the last step whose start fraction is at or below progress, with a 0.0005 tolerance
    // for float error at boundaries. With fractions [0, 0.3, 0.7] and progress 0.2995, index 1
    // matches. If nothing matches (-1) the result becomes 0, and it is capped at the last title
    // index, or at 0 when stepTitles is empty.
    val currentStep = track.stepFractions
        .indexOfLast { progress >= it - 0.0005f }
        .coerceAtLeast(0)
        .coerceAtMost(stepTitles.lastIndex.coerceAtLeast(0))

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(cardSurface)
            .border(1.dp, cardBorder, RoundedCornerShape(18.dp))
    ) {
        // The Box stacks its children, so the caption badge declared after the Canvas sits over
        // the canvas's top-left corner.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(198.dp)
                .background(Brush.linearGradient(listOf(Color(0xFFEAF0F9), Color(0xFFF7F9FC))))
        ) {
            Canvas(modifier = Modifier.fillMaxWidth().height(198.dp)) {
                val pad = 12.dp.toPx()
                val width = size.width - pad * 2f
                val height = size.height - pad * 2f
                // A canvas less than 24dp in either direction leaves no room once the 12dp padding
                // is taken off each side, so nothing is drawn.
                if (width <= 0f || height <= 0f) return@Canvas
                // Scene coordinates are fractions of the padded drawing area.
                fun mapX(x: Float) = pad + x * width
                fun mapY(y: Float) = pad + y * height
                val dash = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 5.dp.toPx()), 0f)
                val line = Color(0xFFB6C4D8)
                val fill = Color(0x0D223E6B)
                // Each bay is filled first and then outlined, so the outline stays visible on top
                // of the translucent fill. The rect's dashed flag picks a dashed or solid outline.
                track.bays.forEach { rect ->
                    drawRect(
                        color = fill,
                        topLeft = Offset(mapX(rect.left), mapY(rect.top)),
                        size = Size((rect.right - rect.left) * width, (rect.bottom - rect.top) * height)
                    )
                    drawRect(
                        color = line,
                        topLeft = Offset(mapX(rect.left), mapY(rect.top)),
                        size = Size((rect.right - rect.left) * width, (rect.bottom - rect.top) * height),
                        style = Stroke(width = 1.4.dp.toPx(), pathEffect = if (rect.dashed) dash else null)
                    )
                }
                // Strokes with fewer than two points are skipped, because a single point gives no
                // line to draw.
                track.scene.forEach { stroke ->
                    if (stroke.points.size >= 2) {
                        val p = Path().apply {
                            moveTo(mapX(stroke.points[0].x), mapY(stroke.points[0].y))
                            for (i in 1 until stroke.points.size) lineTo(mapX(stroke.points[i].x), mapY(stroke.points[i].y))
                        }
                        drawPath(p, line, style = Stroke(width = 1.4.dp.toPx(), pathEffect = if (stroke.dashed) dash else null))
                    }
                }

                // Draws the whole planned route as a dashed guide. The travelled trail drawn next
                // covers it up to the current progress.
                if (track.path.size >= 2) {
                    val full = Path().apply {
                        moveTo(mapX(track.path[0].x), mapY(track.path[0].y))
                        for (i in 1 until track.path.size) lineTo(mapX(track.path[i].x), mapY(track.path[i].y))
                    }
                    drawPath(full, Color(0xFF9FB2CB), style = Stroke(width = 1.6.dp.toPx(), pathEffect = dash))
                }

                // Samples the pose at 91 evenly spaced times from 0 to 1 and joins the samples
                // with short segments. Sampling stops at the last t that does not pass progress:
                // at progress 0.5, i runs from 1 to 45 (t = 0.5). The trail's end can therefore
                // lag the vehicle, which is placed at the exact progress, by up to 1/90.
                var prev = track.poseAt(0f)
                for (i in 1..90) {
                    val t = i / 90f
                    if (t > progress) break
                    val curr = track.poseAt(t)
                    drawLine(
                        color = primary,
                        start = Offset(mapX(prev.x), mapY(prev.y)),
                        end = Offset(mapX(curr.x), mapY(curr.y)),
                        strokeWidth = 3.dp.toPx(),
                        cap = StrokeCap.Round
                    )
                    prev = curr
                }

                // The first path point gets a primary-colour dot and the last a gold one. Both
                // calls do nothing when the path is empty.
                track.path.firstOrNull()?.let {
                    drawCircle(primary, radius = 4.dp.toPx(), center = Offset(mapX(it.x), mapY(it.y)))
                }
                track.path.lastOrNull()?.let {
                    drawCircle(gold, radius = 4.dp.toPx(), center = Offset(mapX(it.x), mapY(it.y)))
                }

                val pose = track.poseAt(progress)
                val x = mapX(pose.x)
                val y = mapY(pose.y)
                val bodyW = 20.dp.toPx()
                val bodyH = 10.dp.toPx()
                // The body is a 20×10dp rounded rectangle centred on the pose and rotated by
                // pose.angle degrees about that centre. The white tick runs from 12% to 46% of the
                // body width along the rotated +x axis, so at angle 0 it points right and shows
                // the heading.
                rotate(degrees = pose.angle, pivot = Offset(x, y)) {
                    drawRoundRect(
                        color = gold,
                        topLeft = Offset(x - bodyW / 2, y - bodyH / 2),
                        size = Size(bodyW, bodyH),
                        cornerRadius = CornerRadius(3.5.dp.toPx())
                    )
                    drawLine(
                        color = Color.White,
                        start = Offset(x + bodyW * 0.12f, y),
                        end = Offset(x + bodyW * 0.46f, y),
                        strokeWidth = 1.6.dp.toPx(),
                        cap = StrokeCap.Round
                    )
                }

                // Re-applied on every draw because sp-to-px conversion needs the DrawScope
                // density. Labels are drawn last, so they sit above everything else.
                labelPaint.textSize = 9.sp.toPx()
                track.labels.forEach { label ->
                    drawContext.canvas.nativeCanvas.drawText(label.text, mapX(label.x), mapY(label.y), labelPaint)
                }
            }

            Box(
                modifier = Modifier
                    .padding(12.dp)
                    .clip(RoundedCornerShape(7.dp))
                    .background(primaryDark.copy(alpha = 0.82f))
                    .padding(horizontal = 8.dp, vertical = 3.dp)
            ) {
                Text(text = "俯视动线 · 示意", fontSize = 9.sp, color = Color.White)
            }
        }

        Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Shows the 1-based step number out of the title count. The title beside it falls
                // back to an empty string when the index has no title.
                Text(
                    text = "第 ${currentStep + 1}/${stepTitles.size} 步",
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    color = gold
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = stepTitles.getOrElse(currentStep) { "" },
                    modifier = Modifier.weight(1f),
                    fontSize = 11.sp,
                    color = textPrimary,
                    maxLines = 1
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(3.dp)
                    .clip(RoundedCornerShape(2.dp)),
                color = primary,
                trackColor = primarySoft
            )
            Spacer(modifier = Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                PlayerButton(text = "上一步", onClick = onPrevStep)
                Spacer(modifier = Modifier.width(8.dp))
                // The centre button shows one of three labels. The first is used while playing,
                // the second when paused at or past the end (progress ≥ 1), and the third
                // otherwise. weight(1f) lets this button take the row's leftover width.
                PlayerButton(
                    text = if (playing) "暂停" else if (progress >= 1f) "重播" else "播放",
                    modifier = Modifier.weight(1f),
                    selected = true,
                    onClick = onTogglePlay
                )
                Spacer(modifier = Modifier.width(8.dp))
                PlayerButton(text = "下一步", onClick = onNextStep)
                Spacer(modifier = Modifier.width(8.dp))
                PlayerButton(text = "×${formatSpeed(speed)}", onClick = onSpeedChange)
            }
            Spacer(modifier = Modifier.height(6.dp))
            Text(text = "轨迹为示意，点位与标线以实际考场为准", fontSize = 9.sp, color = textHint)
        }
    }
}

/**
 * Whole speeds drop the decimal part and others keep it. For example, 2.0 becomes "2" and 1.5
 * stays "1.5".
 */
private fun formatSpeed(speed: Float): String = if (speed == speed.toInt().toFloat()) speed.toInt().toString() else speed.toString()

@Composable
private fun PlayerButton(
    text: String,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    onClick: () -> Unit
) {
    // clickable comes after clip and before the inner padding, so the whole rounded, padded area
    // takes taps and the press feedback stays inside the corners. A selected button is filled with
    // primary and shows bold white text.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(9.dp))
            .background(if (selected) primary else cardSurface)
            .border(1.dp, if (selected) primary else cardBorder, RoundedCornerShape(9.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            fontSize = 11.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            color = if (selected) Color.White else textSecondary
        )
    }
}
