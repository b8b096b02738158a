/*
 * Draws the opening page of a local practice driving exam. A gradient header holds a back icon and
 * a title built from the given text. Below it sit two equal-width bordered panels: the left lists
 * fixed exam rules, and the right shows a practice notice, a confirm button and operating hints.
 * The screen keeps no state beyond scroll positions, and leaves only through its two callbacks:
 * the back icon fires the first and the confirm box fires the second. Each panel scrolls on its
 * own, so long text stays reachable on short screens.
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cynenix.adapp.R
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.elevatedSurface
import com.cynenix.adapp.ui.theme.error
import com.cynenix.adapp.ui.theme.navSurface
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary

/**
 * s is spliced into the middle of the title, function runs when the back icon is tapped, and
 * function1 runs when the confirm box is tapped; neither callback is invoked during composition.
 */
@Composable
private fun ExamIntroScreen(s: String, function: () -> Unit, function1: () -> Unit) {
    // The header Column and the content Row are both children of this Box, so they overlap from
    // the top edge; the Row's top padding is what keeps its panels below the header.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(elevatedSurface)
    ) {
        // The height is fixed at 100dp and includes the status bar inset added below, so the 110dp
        // top offset on the content Row stays in step with it; the gradient runs left to right
        // from cardSurface to navSurface.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp)
                .background(Brush.horizontalGradient(listOf(cardSurface, navSurface)))
        ) {
            // statusBarsPadding moves the icon and title below the system status bar while the
            // gradient still fills behind it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Keyed on function, the wrapper lambda is rebuilt only when the caller passes a
                // different callback instance, so clickable receives the same lambda across
                // recompositions.
                val function2 = remember(function) { { function() } }
                Image(
                    painter = painterResource(R.drawable.ic_back_left),
                    contentDescription = "返回",
                    modifier = Modifier
                        .size(32.dp)
                        .clickable(onClick = function2),
                    contentScale = ContentScale.Fit
                )
                // Equal-weight spacers on both sides center the title in the space left over; the
                // trailing 36dp spacer offsets the 32dp icon, so the title lands within 4dp of the
                // true center.
                Spacer(Modifier.weight(1f))
                Text(
                    text = "驾驶人${s}考试系统",
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.weight(1f))
                Spacer(Modifier.width(36.dp))
            }
        }

        // Top padding 110dp is the 100dp header height plus a 10dp gap; changing the header height
        // requires changing this value too.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 24.dp, top = 110.dp, end = 24.dp, bottom = 24.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both panels take weight 1f, so they split the width equally after the 16dp spacer,
            // for example 352dp each on a 768dp screen after the 24dp side paddings. Because clip
            // comes before background, the fill is rounded, and because padding comes last, it
            // insets the content inside the border.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(8.dp))
                    .border(1.dp, textSecondary, RoundedCornerShape(8.dp))
                    .background(pageBackground)
                    .padding(20.dp)
            ) {
                // This scroll state belongs only to this panel, so scrolling the rules does not
                // move the right panel.
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState())
                ) {
                    Text(
                        text = "考试须知：",
                        color = textPrimary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(12.dp))
                    val list = listOf(
                        "1.遵守考场纪律，服从监考人员指挥",
                        "2.进入考场，手机关机，禁止吃零食",
                        "3.未经工作人员允许，考生禁止随意出入考场",
                        "4.考试内禁止大声喧哗，禁止随意走动",
                        "5.考试中认真答题，不准交头接耳",
                        "6.考试中不准冒名顶替，不准弄虚作假",
                        "7.注意考场卫生，禁止随地吐痰，禁止乱扔垃圾",
                        "8.爱护公务及考试设备"
                    )
                    // The loop variable s shadows the function parameter, so inside the loop s is
                    // a rule line, not the title text.
                    for (s in list) {
                        Text(
                            text = s,
                            color = textPrimary,
                            fontSize = 18.sp,
                            lineHeight = 32.sp
                        )
                        // A 4dp gap follows every rule, including the last one.
                        Spacer(Modifier.height(4.dp))
                    }
                }
            }

            Spacer(Modifier.width(16.dp))

            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(8.dp))
                    .border(1.dp, textSecondary, RoundedCornerShape(8.dp))
                    .background(pageBackground)
                    .padding(24.dp)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // SpaceBetween pushes the two labels to opposite edges of the panel.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = "模拟考试考台",
                            color = textPrimary,
                            fontSize = 22.sp
                        )
                        Text(
                            text = "仅用于练习",
                            color = textPrimary,
                            fontSize = 22.sp
                        )
                    }
                    Spacer(Modifier.height(30.dp))
                    Text(
                        text = "本页面为本地模拟练习",
                        color = textSecondary,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(16.dp))
                    Text(
                        text = "不涉及真实身份与考试预约",
                        color = textSecondary,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(40.dp))
                    // Same keyed wrapper as the back icon, here for the confirm callback.
                    val function3 = remember(function1) { { function1() } }
                    // Because clip precedes clickable, the touch ripple is also limited to the
                    // rounded 160 by 56dp box.
                    Box(
                        modifier = Modifier
                            .width(160.dp)
                            .height(56.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(cardSurface)
                            .border(2.dp, textSecondary, RoundedCornerShape(8.dp))
                            .clickable(onClick = function3),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(text = "确定", color = textPrimary, fontSize = 24.sp)
                    }
                    Spacer(Modifier.height(24.dp))
                    // The theme's error color makes this start instruction stand out from the grey
                    // notices above it.
                    Text(
                        text = "点击\"确定\"按钮开始考试",
                        color = error,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(12.dp))
                    // This text is display only; nothing in this function enforces the answer
                    // checking or locking it describes.
                    Text(
                        text = "操作提示：每题考试答案确定后，点击【下一题】，电脑立即判定所选答案，如选错误，系统将提示正确答案，提示后不允许修改答案。",
                        color = textSecondary,
                        fontSize = 15.sp,
                        lineHeight = 24.sp
                    )
                }
            }
        }
    }
}
