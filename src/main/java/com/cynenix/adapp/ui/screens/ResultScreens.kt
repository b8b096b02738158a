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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.cynenix.adapp.ui.theme.accentBorder
import com.cynenix.adapp.ui.theme.cardBorder
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.error
import com.cynenix.adapp.ui.theme.errorSoft
import com.cynenix.adapp.ui.theme.gradientStart
import com.cynenix.adapp.ui.theme.onPrimary
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.primaryDark
import com.cynenix.adapp.ui.theme.success
import com.cynenix.adapp.ui.theme.successSoft
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary

// Exam result screen: the header, the score card with its side statistics,
// the summary row and the two action buttons.
@Composable
fun ExamResultScreen(
    navController: NavController,
    paperId: Int,
    score: Int,
    total: Int,
    correct: Int,
    wrong: Int,
    minutes: Int
) {
    val passed = score >= 90
    // This one colour drives the badge text, score, side bar, card shadow and accuracy value, so
    // all of them switch together on pass or fail.
    val accent = if (passed) success else error
    val bg = pageBackground

    // The outer column only paints the page background. The inner column does the scrolling, so
    // the background still fills the screen when the content is short.
    Column(
        modifier = Modifier.fillMaxSize().background(bg)
    ) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 顶部栏
            Row(
                modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 20.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight makes this column take all leftover width, which pushes the status
                // badge to the far right.
                Column(modifier = Modifier.weight(1f)) {
                    Text("练习结果", color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(2.dp))
                    Text("本次练习成绩单", color = textHint, fontSize = 11.sp)
                }
                // 达标状态标签
                Box(
                    modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(if (passed) successSoft else errorSoft).padding(horizontal = 9.dp, vertical = 5.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(if (passed) "已达标" else "待提升", color = accent, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.height(6.dp))

            // 成绩卡
            val cardShape = RoundedCornerShape(14.dp)
            // Modifier order matters here. Padding comes first so the shadow sits inside the 20dp
            // margin. The shadow comes before clip, otherwise clip would cut it off. The border is
            // drawn over the gradient, and the final 18dp padding insets the content inside the
            // border.
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)
                    .shadow(12.dp, cardShape, ambientColor = accent.copy(alpha = 0.18f), spotColor = accent.copy(alpha = 0.18f))
                    .clip(cardShape)
                    .background(Brush.linearGradient(listOf(if (passed) successSoft.copy(alpha = 0.75f) else errorSoft.copy(alpha = 0.75f), cardSurface)))
                    .border(1.dp, cardBorder, cardShape)
                    .padding(18.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // 左侧状态竖线
                Box(modifier = Modifier.width(4.dp).height(88.dp).clip(RoundedCornerShape(2.dp)).background(Brush.verticalGradient(listOf(accent, accent.copy(alpha = 0.35f)))))
                Spacer(Modifier.width(16.dp))
                // 总分区
                Column(modifier = Modifier.weight(1f)) {
                    Text(if (passed) "考试通过" else "未通过", color = accent, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    // Bottom alignment plus the 8dp bottom padding on the unit keeps the small
                    // label level with the foot of the 54sp score.
                    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {
                        Text(score.toString(), color = accent, fontSize = 54.sp, fontWeight = FontWeight.Bold)
                        Text("分", color = textSecondary, fontSize = 16.sp, modifier = Modifier.padding(start = 4.dp, bottom = 8.dp))
                    }
                    Text(if (passed) "保持节奏，稳过正式考试" else "距离 90 分及格线还差一点点", color = textHint, fontSize = 11.sp)
                }
                // 右侧四项统计
                Column(horizontalAlignment = Alignment.End) {
                    ResultSideStat("总题数", total.toString())
                    Spacer(Modifier.height(10.dp))
                    ResultSideStat("答对", correct.toString(), success)
                    Spacer(Modifier.height(10.dp))
                    ResultSideStat("答错", wrong.toString(), error)
                    Spacer(Modifier.height(10.dp))
                    ResultSideStat("用时", "${minutes}分")
                }
            }

            Spacer(Modifier.height(12.dp))
            // 底部三列水平摘要
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)
                    .clip(RoundedCornerShape(12.dp)).background(cardSurface)
                    .border(1.dp, cardBorder, RoundedCornerShape(12.dp))
                    .padding(vertical = 14.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The total > 0 guard avoids an ArithmeticException when there are no questions.
                // Integer division truncates, so 17 correct of 18 shows 94%, not 94.4% or 95%.
                ExamStatItem("正确率", "${if (total > 0) correct * 100 / total else 0}%", accent, Modifier.weight(1f))
                // The dividers have a fixed 1dp width and no weight, so the three weighted items
                // split the remaining width equally.
                Box(modifier = Modifier.width(1.dp).height(28.dp).background(cardBorder))
                ExamStatItem("错题", wrong.toString(), error, Modifier.weight(1f))
                Box(modifier = Modifier.width(1.dp).height(28.dp).background(cardBorder))
                ExamStatItem("用时", "${minutes}分钟", textPrimary, Modifier.weight(1f))
            }

            Spacer(Modifier.height(20.dp))
            // 查看错题按钮
            val btnShape = RoundedCornerShape(12.dp)
            // Clickable comes after clip, so the ripple stays within the rounded shape. Because
            // the horizontal padding is applied first, the 20dp side margins do not respond to
            // taps.
            Box(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).height(50.dp).shadow(10.dp, btnShape, ambientColor = primary.copy(alpha = 0.32f), spotColor = primary.copy(alpha = 0.32f)).clip(btnShape).background(Brush.horizontalGradient(listOf(gradientStart, primaryDark))).clickable {
                    navigateToWrongQuestions(navController, paperId)
                },
                contentAlignment = Alignment.Center
            ) {
                Text("查看错题解析", color = onPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(10.dp))
            // 返回首页按钮
            Box(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).height(50.dp).clip(RoundedCornerShape(10.dp)).border(1.dp, accentBorder, RoundedCornerShape(10.dp)).clickable {
                    navigateHome(navController)
                },
                contentAlignment = Alignment.Center
            ) {
                Text("返回首页", color = primary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(32.dp))
        }
    }
}

@Composable
private fun ResultSideStat(label: String, value: String, color: Color = Color.Unspecified) {
    Column(horizontalAlignment = Alignment.End) {
        // Color.Unspecified is used as "no colour given" and falls back to textPrimary. Passing it
        // explicitly gives the same result as omitting it.
        Text(value, color = if (color == Color.Unspecified) textPrimary else color, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text(label, color = textHint, fontSize = 11.sp)
    }
}

/**
 * The caller supplies the modifier so it can set the row weight; the column layout is applied on
 * top of it.
 */
@Composable
private fun ExamStatItem(label: String, value: String, color: Color, modifier: Modifier = Modifier) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = color, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(2.dp))
        Text(label, color = textHint, fontSize = 10.sp)
    }
}
