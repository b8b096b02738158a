/*
 * Shows a modal result overlay after a simulated exam: a dimmed full-screen backdrop centres a
 * fixed-width card. The card's header, message and button are built from the score, the passed
 * flag and the name. A countdown state starts at 6, and a coroutine lowers it once per second,
 * which redraws the footer text each tick. Either the countdown reaching zero or a tap on the
 * button calls onDismiss. Taking the dialog out of composition cancels the coroutine.
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cynenix.adapp.ui.theme.CardSurface
import com.cynenix.adapp.ui.theme.NavSurface
import com.cynenix.adapp.ui.theme.PageBackground
import com.cynenix.adapp.ui.theme.TextPrimary
import com.cynenix.adapp.ui.theme.TextSecondary
import kotlinx.coroutines.delay

// Result dialog shown after a simulated exam; it closes itself when the countdown reaches zero.
@Composable
private fun ExamResultDialog(score: Int, passed: Boolean, name: String, onDismiss: () -> Unit) {
    // Starting at 6 means the dialog closes itself about six seconds after it first appears.
    var countdown by remember { mutableIntStateOf(6) }
    // The Unit key starts the loop once per entry into composition, so the recompositions caused
    // by countdown ticks never restart it.
    LaunchedEffect(Unit) {
        // Trace: 6 becomes 5 after one second, and so on, until 0 after six seconds; then the loop
        // exits and onDismiss runs.
        while (countdown > 0) { delay(1000); countdown-- }
        onDismiss()
    }
    // The 0x88 alpha makes a see-through black scrim over the screen beneath.
    Box(Modifier.fillMaxSize().background(Color(0x88000000)), contentAlignment = Alignment.Center) {
        Column(Modifier.width(560.dp).clip(RoundedCornerShape(12.dp)).background(NavSurface)) {
            Box(Modifier.fillMaxWidth().padding(vertical = 20.dp), contentAlignment = Alignment.Center) {
                Text(if (passed) "考试合格" else "考试不合格", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            }
            Column(Modifier.fillMaxWidth().background(PageBackground).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("【安心过驾考学员】$name", color = TextPrimary, fontSize = 20.sp)
                Spacer(Modifier.height(12.dp))
                // The score is shown as given, and passed picks both the verdict and the closing
                // phrase.
                Text("您本次考试得分${score}分，${if (passed) "合格！" else "不合格！"}" +
                        if (passed) "恭喜您通过考试！" else "祝您下次考试成功", color = TextPrimary, fontSize = 20.sp, textAlign = TextAlign.Center)
                Spacer(Modifier.height(24.dp))
                // The clip comes first, so the background and border follow the rounded corners;
                // the whole 140×50 box takes the tap.
                Box(Modifier.width(140.dp).height(50.dp).clip(RoundedCornerShape(8.dp)).background(CardSurface).border(2.dp, TextSecondary, RoundedCornerShape(8.dp)).clickable { onDismiss() }, contentAlignment = Alignment.Center) {
                    Text("确定", color = TextPrimary, fontSize = 20.sp)
                }
            }
            Box(Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
                // This text reads countdown, so it updates every second.
                Text("页面将在${countdown}秒后自动关闭，回到考试主界面", color = Color.White, fontSize = 15.sp)
            }
        }
    }
}
