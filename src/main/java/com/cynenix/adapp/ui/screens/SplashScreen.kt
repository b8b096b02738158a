/*
 * Shows a branded splash over a dark gradient, then navigates to "home" after a fixed two-second
 * delay. One effect started on first composition runs the fade and progress animations at the same
 * time as the delay. The fade value sets the opacity of the centred logo block and the bottom
 * loading block. The progress value drives both the percentage text and the width of the bar.
 * Progress depends only on the timer, so it reaches 100% at 1.8 s whatever else is happening.
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.cynenix.adapp.R
import com.cynenix.adapp.ui.theme.gold
import com.cynenix.adapp.ui.theme.primaryDark
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun SplashScreen(navController: NavController) {
    // Both animatables are remembered so their values survive the recompositions that each
    // animation frame causes; both start at 0.
    val fade = remember { Animatable(0f) }
    val progress = remember { Animatable(0f) }

    // The Unit key makes the effect run once per entry into composition. The two child launches
    // run concurrently with the delay, so navigation happens at 2000 ms, after the 560 ms fade and
    // the 1800 ms progress have both finished.
    LaunchedEffect(Unit) {
        launch { fade.animateTo(1f, tween(560)) }
        launch { progress.animateTo(1f, tween(1_800)) }
        delay(2_000)
        // Popping "splash" inclusively removes this screen from the back stack, so pressing back
        // on home does not return here.
        navController.navigate("home") { popUpTo("splash") { inclusive = true } }
    }

    Box(Modifier.fillMaxSize().background(
        Brush.verticalGradient(listOf(Color(0xFF12203A), primaryDark, Color(0xFF2B4C82)))
    )) {
        Canvas(Modifier.fillMaxSize()) {
            // The rings are centred near the top-right corner; on a 400×800 px canvas the centre
            // is (328, 144).
            val c = Offset(size.width * 0.82f, size.height * 0.18f)
            // Ring opacity drops by 0.03 per index (0.14, 0.11, 0.08) as the radius grows. Radii
            // are given in dp and converted to pixels for the current density.
            listOf(120f, 190f, 270f).forEachIndexed { i, r ->
                drawCircle(gold.copy(alpha = 0.14f - i * 0.03f), r.dp.toPx(), c,
                    style = Stroke(width = 1.5.dp.toPx()))
            }
            // A faint filled circle centred near the bottom-left edge, so much of it is drawn
            // off-screen.
            drawCircle(Color.White.copy(alpha = 0.05f),
                150.dp.toPx(), Offset(size.width * 0.05f, size.height * 0.88f))
        }

        // Status-bar padding keeps the tag below the system status bar before the extra inset is
        // applied.
        Row(
            Modifier.align(Alignment.TopStart).statusBarsPadding()
                .padding(start = 26.dp, top = 20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(Modifier.width(22.dp).height(3.dp)
                .clip(RoundedCornerShape(2.dp)).background(gold))
            Spacer(Modifier.width(8.dp))
            Text("AXGK · 安心过驾考", color = Color.White.copy(alpha = 0.55f),
                fontSize = 10.sp, letterSpacing = 1.6.sp)
        }

        // Reading fade.value here makes this block recompose on every fade frame. The -24 dp
        // offset lifts the block slightly above the true centre.
        Column(
            Modifier.align(Alignment.Center).alpha(fade.value).offset(y = (-24).dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(96.dp)
                    .clip(RoundedCornerShape(28.dp))
                    .background(Color.White),
                contentAlignment = Alignment.Center
            ) {
                // Crop scales the logo to fill its 74 dp square inside the 96 dp white rounded
                // tile.
                Image(
                    painter = painterResource(R.drawable.icon_app_logo),
                    contentDescription = "安心过驾考",
                    modifier = Modifier.size(74.dp),
                    contentScale = ContentScale.Crop
                )
            }
            Spacer(Modifier.height(24.dp))
            Text("安心过驾考", color = Color.White, fontSize = 30.sp,
                fontWeight = FontWeight.Bold, letterSpacing = 2.sp)
            Spacer(Modifier.height(10.dp))
            Text("刷题 · 模考 · 技巧 · 一站通关", color = Color.White.copy(alpha = 0.62f),
                fontSize = 12.sp, letterSpacing = 0.8.sp)
        }

        Column(
            Modifier.align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(start = 28.dp, end = 28.dp, bottom = 30.dp)
                .alpha(fade.value)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("正在装载本地题库", color = Color.White.copy(alpha = 0.55f), fontSize = 11.sp,
                    modifier = Modifier.weight(1f))
                // The value is truncated, not rounded: a progress of 0.505 shows "50%". The clamp
                // keeps the text within 0–100.
                Text("${(progress.value * 100).toInt().coerceIn(0, 100)}%", color = gold, fontSize = 11.sp,
                    fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(9.dp))
            Box(Modifier.fillMaxWidth().height(4.dp)
                .clip(RoundedCornerShape(2.dp)).background(Color.White.copy(alpha = 0.16f))) {
                // The fill width is the progress fraction of the track, so a progress of 0.25
                // fills a quarter of the bar.
                Box(Modifier.fillMaxHeight().fillMaxWidth(progress.value.coerceIn(0f, 1f))
                    .clip(RoundedCornerShape(2.dp)).background(gold))
            }
            Spacer(Modifier.height(12.dp))
            Text("单机运行 · 数据仅存本机", color = Color.White.copy(alpha = 0.42f), fontSize = 10.sp)
        }
    }
}
