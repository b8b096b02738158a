/*
 * Shows a review panel after a wrong answer in the simulation exam: a dimmed full-screen overlay
 * with the question, the correct answer decoded from the TopicForm, and the answer the user gave.
 * A coroutine counts a visible countdown and then calls onDismiss, and the confirm button calls
 * the same onDismiss at once. The caller owns visibility and must remove the dialog when onDismiss
 * fires. Leaving composition cancels the countdown coroutine.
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cynenix.adapp.data.model.TopicForm
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.navSurface
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary
import kotlinx.coroutines.delay

/**
 * Draws the dialog for one question; yourAnswer is shown exactly as passed, while the question and
 * correct answer come from the form's decoding methods.
 */
@Composable
private fun WrongStudyDialog(
    form: TopicForm,
    yourAnswer: String,
    onDismiss: () -> Unit
) {
    // Remembered so each tick survives recomposition; starting at 4, the footer shows 4, 3, 2, 1
    // and the dialog closes about four seconds after it appears.
    var countdown by remember { mutableIntStateOf(4) }
    // Counts down once per second, then closes the dialog.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the effect starts once per entry into composition and is not restarted
        // when countdown changes and triggers recomposition.
        while (countdown > 0) {
            delay(1000)
            countdown--
        }
        // Reached only if the coroutine was not cancelled during a delay, for example by the
        // caller removing the dialog after a tap on the confirm button.
        onDismiss()
    }

    // The full-size box darkens everything behind the card with a semi-transparent black fill and
    // centres the card.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x88000000)),
        contentAlignment = Alignment.Center
    ) {
        // The card has a fixed 600 dp width. The title and footer bands sit on navSurface and the
        // body on pageBackground.
        Column(
            modifier = Modifier
                .width(600.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(navSurface),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 20.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "错题学习",
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(pageBackground)
                    .padding(20.dp)
            ) {
                // The "1." prefix is fixed, so the number does not follow the question's position
                // in the exam.
                Text(
                    text = "1. ${form.decodedTopic()}",
                    color = textPrimary,
                    fontSize = 18.sp,
                    lineHeight = 28.sp
                )
                Spacer(Modifier.height(24.dp))
                // SpaceBetween puts the correct answer at the left edge and the user's answer at
                // the right edge.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = "正确答案：${form.decodedStandardAnswer()}",
                        color = textPrimary,
                        fontSize = 20.sp
                    )
                    Text(
                        text = "您的答案：$yourAnswer",
                        color = textPrimary,
                        fontSize = 20.sp
                    )
                }
                Spacer(Modifier.height(20.dp))
                // Tapping dismisses immediately without waiting for the countdown. Clip comes
                // before background and clickable, so the fill and click area follow the rounded
                // corners.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .width(140.dp)
                        .height(50.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(cardSurface)
                        .border(2.dp, textSecondary, RoundedCornerShape(8.dp))
                        .clickable { onDismiss() },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "确定",
                        color = textPrimary,
                        fontSize = 20.sp
                    )
                }
            }

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                // Reads countdown, so this footer text updates on every one-second tick.
                Text(
                    text = "页面将在${countdown}秒后自动关闭，返回继续考试",
                    color = Color.White,
                    fontSize = 15.sp
                )
            }
        }
    }
}
