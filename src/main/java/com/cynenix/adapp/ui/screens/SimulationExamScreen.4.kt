/*
 * Draws the submit-confirmation overlay for the simulation exam from four counts and two callbacks
 * supplied by the caller. It keeps no state of its own. The counts are read again on each
 * recomposition, and neither button hides the overlay, so the caller must stop composing it after
 * either callback fires. A dimmed full-screen box centres a fixed-width card made of a title band
 * and a body holding the score summary, two instruction lines and the two buttons.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.navSurface
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary

// Confirmation dialog shown when the exam is to be submitted, with its totals and two buttons.
@Composable
private fun SubmitConfirmDialog(
    total: Int,
    answered: Int,
    correct: Int,
    wrong: Int,
    onConfirm: () -> Unit,
    onContinue: () -> Unit,
) {
    // The 0x88 alpha byte in this ARGB value makes the full-screen backdrop semi-transparent
    // black, so whatever is drawn beneath stays faintly visible.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x88000000)),
        contentAlignment = Alignment.Center,
    ) {
        // The clip comes before the background so the navSurface fill takes the 12dp rounded
        // corners; the card stays 560dp wide whatever the screen width.
        Column(
            modifier = Modifier
                .width(560.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(navSurface),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 20.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text("考试确认窗口", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            }
            // Only the unanswered count is derived here; correct and wrong are shown exactly as
            // passed. With total 100 and answered 90 the summary reads 10 unanswered, and an
            // answered count above total would produce a negative number.
            val unanswered = total - answered
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(pageBackground)
                    .padding(24.dp),
            ) {
                Text("操作提示：", color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                // The summary states how many questions were answered correctly, answered wrongly
                // and left unanswered.
                Text(
                    "您当前考试答对${correct}题，答错${wrong}题，未答${unanswered}题",
                    color = textPrimary,
                    fontSize = 18.sp,
                )
                Spacer(Modifier.height(12.dp))
                Text("1.点击【确认交卷】，将提交考试成绩，考试结束", color = textPrimary, fontSize = 17.sp)
                Spacer(Modifier.height(6.dp))
                Text("2.点击【继续考试】，将关闭本次窗口，继续考试", color = textPrimary, fontSize = 17.sp)
                Spacer(Modifier.height(24.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Clip, background and border all use the same 8dp shape, so the fill, the
                    // outline and the click ripple share the rounded corners; a tap only invokes
                    // onConfirm.
                    Box(
                        modifier = Modifier
                            .width(160.dp)
                            .height(50.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(cardSurface)
                            .border(2.dp, textSecondary, RoundedCornerShape(8.dp))
                            .clickable { onConfirm() },
                        contentAlignment = Alignment.Center,
                    ) { Text("确定交卷", color = textPrimary, fontSize = 20.sp) }
                    Spacer(Modifier.width(30.dp))
                    // Matches the confirm button's size and styling, sits 30dp to its right, and a
                    // tap only invokes onContinue.
                    Box(
                        modifier = Modifier
                            .width(160.dp)
                            .height(50.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(cardSurface)
                            .border(2.dp, textSecondary, RoundedCornerShape(8.dp))
                            .clickable { onContinue() },
                        contentAlignment = Alignment.Center,
                    ) { Text("继续考试", color = textPrimary, fontSize = 20.sp) }
                }
            }
        }
    }
}
