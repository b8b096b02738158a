/*
 * Shows a progress summary for the current practice session: a card of counts, a six-column grid
 * of numbered question tiles, and two buttons at the bottom. The question list is read once from
 * SubjectViewModel.currentPracticeQuestions when the screen enters composition. Every answer is
 * read back through TopicService.getAnswer, keyed by question id and by the PracticeMode that
 * modeOf derives from practiceType. Counts and tile colors are recomputed on each recomposition
 * from those stored answers rather than kept in local state. Every exit calls
 * navController.popBackStack; tile taps and the restart button first emit an EventBus event
 * ("jump_to_question" with the tile index, or "restart_practice" with null).
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.cynenix.adapp.data.model.PracticeMode
import com.cynenix.adapp.data.model.TopicForm
import com.cynenix.adapp.service.TopicService
import com.cynenix.adapp.ui.theme.accentSoft
import com.cynenix.adapp.ui.theme.cardBorder
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.error
import com.cynenix.adapp.ui.theme.gradientStart
import com.cynenix.adapp.ui.theme.onPrimary
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.primaryDark
import com.cynenix.adapp.ui.theme.success
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary
import com.cynenix.adapp.ui.theme.warning
import com.cynenix.adapp.util.EventBus
import com.cynenix.adapp.viewmodel.SubjectViewModel

/**
 * 答题进度页面。
 */
@Composable
fun QuestionProgressScreen(
    navController: NavController,
    practiceType: String,
    subjectType: Int,
    currentIndex: Int,
) {
    // The mode decides which set of stored answers is read, so the same question id can show as
    // answered under one practice type and unanswered under another. It is recomputed on every
    // recomposition, and modeOf is only a string match.
    val mode = modeOf(practiceType)
    // remember keeps the list across recompositions. It starts empty, so the first frame shows
    // zero in every count and an empty grid until the effect below has run.
    val questions = remember { mutableStateOf<List<TopicForm>>(emptyList()) }

    // Keyed on Unit, this runs once when the screen enters composition, and assigning
    // questions.value triggers a recomposition with the real list. If currentPracticeQuestions is
    // reassigned later while this screen stays open, the change is not picked up.
    LaunchedEffect(Unit) {
        // 使用本次练习的题目列表
        questions.value = SubjectViewModel.currentPracticeQuestions
    }

    // Example: 10 questions, of which 6 have a non-empty stored answer and 4 of those are correct,
    // gives total 10, answered 6, correct 4, wrong 2 and unanswered 4.
    val totalCount = questions.value.size
    val answeredCount = questions.value.count { q ->
        val answer = TopicService.getAnswer(q.id, mode)
        // Both null and an empty string count as unanswered.
        !answer.isNullOrEmpty()
    }
    val correctCount = questions.value.count { q ->
        val answer = TopicService.getAnswer(q.id, mode)
        // The non-empty check is repeated here so isCorrectAnswer is only called with a real
        // answer. It also guarantees that correctCount never exceeds answeredCount.
        !answer.isNullOrEmpty() && q.isCorrectAnswer(answer)
    }
    // Every correct question is also counted as answered, so wrongCount is never negative. It
    // covers the answered questions whose answer fails isCorrectAnswer.
    val wrongCount = answeredCount - correctCount
    // Because this is derived by subtraction, the displayed numbers always satisfy total =
    // unanswered + correct + wrong.
    val unansweredCount = totalCount - answeredCount

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground)
    ) {
        // 顶栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(cardSurface)
                .statusBarsPadding()
                .padding(horizontal = 4.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // A plain Text glyph serves as the back button. Tapping it pops the back stack without
            // emitting any event.
            Text(
                text = "‹",
                modifier = Modifier
                    .size(42.dp)
                    .clickable { navController.popBackStack() },
                color = textPrimary,
                fontSize = 30.sp,
                textAlign = TextAlign.Center
            )
            // weight(1f) lets the title take all the space left between the two 42dp slots.
            Text(
                text = "答题进度",
                modifier = Modifier.weight(1f),
                color = textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // This matches the width of the 42dp back button, so the weighted title is centered on
            // the screen rather than on the space after the button.
            Spacer(Modifier.width(42.dp))
        }

        Spacer(Modifier.height(12.dp))

        // 统计卡片（浅蓝渐变）
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .shadow(
                    elevation = 8.dp,
                    shape = RoundedCornerShape(14.dp),
                    ambientColor = primary.copy(alpha = 0.14f),
                    spotColor = primary.copy(alpha = 0.14f)
                )
                .clip(RoundedCornerShape(14.dp))
                .background(
                    Brush.linearGradient(
                        colors = listOf(
                            accentSoft.copy(alpha = 0.60f),
                            cardSurface
                        )
                    )
                )
                .border(1.dp, cardBorder, RoundedCornerShape(14.dp))
                .padding(horizontal = 20.dp, vertical = 18.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Default.Edit,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = primary
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "答题情况",
                    color = textPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.height(16.dp))
            // Each stat gets weight(1f), so the four columns share the card width equally whatever
            // the number of digits.
            Row(modifier = Modifier.fillMaxWidth()) {
                ProgressStatItem(totalCount.toString(), "总题数", textPrimary, Modifier.weight(1f))
                ProgressStatItem(unansweredCount.toString(), "未答", textPrimary, Modifier.weight(1f))
                // The correct and wrong counts use the success and error colors, while total and
                // unanswered stay in textPrimary.
                ProgressStatItem(correctCount.toString(), "答对", success, Modifier.weight(1f))
                ProgressStatItem(wrongCount.toString(), "答错", error, Modifier.weight(1f))
            }
        }

        Spacer(Modifier.height(16.dp))

        // 题目网格（每行6个，左右内边距20dp，列间距10dp，行间距14dp）
        LazyVerticalGrid(
            columns = GridCells.Fixed(6),
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The grid reads the same list as the counts above, so tile numbers and totals agree.
            // An empty list renders no tiles.
            val qs = questions.value
            // idx is zero-based. The tile shows idx + 1, and the same idx is compared with
            // currentIndex and sent in the jump event.
            itemsIndexed(qs) { idx, q ->
                val answer = TopicService.getAnswer(q.id, mode)
                val answered = !answer.isNullOrEmpty()
                val isCorrect = answered && q.isCorrectAnswer(answer)
                // 当前所在题目加描边
                val currentBorder = if (idx == currentIndex) {
                    // currentIndex is compared with the zero-based idx, so it must be zero-based
                    // too. A value outside 0 until the list size highlights no tile.
                    Modifier.border(2.dp, primaryDark, RoundedCornerShape(8.dp))
                } else {
                    // An empty Modifier chain, so .then(currentBorder) adds nothing to the other
                    // tiles.
                    Modifier
                }

                // 状态色块：橙红渐变（答对）；品牌色渐变（答错）；白卡浅灰边框（未答）
                when {
                    // The order of the branches matters. Unanswered is tested first, so the
                    // isCorrect branch only sees answered questions and else means answered but
                    // incorrect.
                    !answered -> {
                        // Only unanswered tiles get the 1dp cardBorder outline and a flat
                        // cardSurface fill. The border for the current question is chained after
                        // that outline.
                        Box(
                            modifier = Modifier
                                .aspectRatio(1f)
                                .clip(RoundedCornerShape(8.dp))
                                .border(1.dp, cardBorder, RoundedCornerShape(8.dp))
                                .then(currentBorder)
                                .background(cardSurface)
                                .clickable {
                                    // 跳到该题并返回练习页
                                    EventBus.emit("jump_to_question", idx)
                                    // This screen changes no index itself. It only emits the
                                    // tapped zero-based idx and then pops back.
                                    navController.popBackStack()
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = (idx + 1).toString(),
                                color = textSecondary,
                                fontSize = 13.sp
                            )
                        }
                    }
                    // Reached only for answered questions whose stored answer passes
                    // isCorrectAnswer.
                    isCorrect -> {
                        Box(
                            modifier = Modifier
                                .aspectRatio(1f)
                                .clip(RoundedCornerShape(8.dp))
                                .then(currentBorder)
                                .background(
                                    Brush.linearGradient(
                                        colors = listOf(warning, error)
                                    )
                                )
                                .clickable {
                                    // 跳到该题并返回练习页
                                    EventBus.emit("jump_to_question", idx)
                                    navController.popBackStack()
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = (idx + 1).toString(),
                                color = onPrimary,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                    else -> {
                        // Answered but incorrect tiles. Their text style matches the correct
                        // tiles, so only the gradient tells the two apart.
                        Box(
                            modifier = Modifier
                                .aspectRatio(1f)
                                .clip(RoundedCornerShape(8.dp))
                                .then(currentBorder)
                                .background(
                                    Brush.linearGradient(
                                        colors = listOf(gradientStart, primary)
                                    )
                                )
                                .clickable {
                                    // 跳到该题并返回练习页
                                    EventBus.emit("jump_to_question", idx)
                                    navController.popBackStack()
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = (idx + 1).toString(),
                                color = onPrimary,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }

        // 底部按钮
        Spacer(Modifier.height(12.dp))
        // Both buttons take weight(1f) and share one row, padded above the navigation bar inset.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 10.dp)
        ) {
            // 重新练习
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(52.dp)
                    .clip(RoundedCornerShape(26.dp))
                    .border(1.5.dp, primary, RoundedCornerShape(26.dp))
                    .background(cardSurface)
                    .clickable {
                        // 发送重新练习事件，然后返回上一级
                        EventBus.emit("restart_practice", null)
                        // The restart event carries a null payload, and this screen clears no
                        // answers itself. It only emits the event and leaves.
                        navController.popBackStack()
                    },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "重新练习",
                    color = primary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(Modifier.width(14.dp))

            // 继续练习
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(52.dp)
                    .shadow(
                        elevation = 10.dp,
                        shape = RoundedCornerShape(26.dp),
                        ambientColor = primary.copy(alpha = 0.32f),
                        spotColor = primary.copy(alpha = 0.32f)
                    )
                    .clip(RoundedCornerShape(26.dp))
                    // 彩色渐变左 → 右
                    .background(
                        Brush.horizontalGradient(colors = listOf(gradientStart, primaryDark))
                    )
                    .clickable { navController.popBackStack() },
                contentAlignment = Alignment.Center
            ) {
                // Continue only pops back and emits no event, unlike the restart button and the
                // tiles.
                Text(
                    text = "继续练习",
                    color = onPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * Renders one stat as a large colored number over a smaller label in textSecondary. The caller
 * passes in the weighted modifier, so the item takes its share of the row.
 */
@Composable
private fun ProgressStatItem(value: String, label: String, color: Color, modifier: Modifier = Modifier) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = value,
            color = color,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = label,
            color = textSecondary,
            fontSize = 13.sp
        )
    }
}

private fun loadQuestions(practiceType: String, subjectType: Int): List<TopicForm> = when (practiceType) {
    "order" -> SubjectViewModel.getOrderPracticeTopics(subjectType)
    "random" -> SubjectViewModel.selectSprintTopicLists(subjectType)
    "wrong" -> SubjectViewModel.getWrongPracticeTopics(subjectType)
    "collect" -> SubjectViewModel.getCollectedTopics(subjectType)
    "secrecy" -> SubjectViewModel.selectSecrecyTopicLists(subjectType)
    "simulation" -> SubjectViewModel.getExamTopics(subjectType)
    "choice" -> SubjectViewModel.selectChoice500TopicLists(subjectType, "choice")
    "fallibility" -> SubjectViewModel.selectChoice500TopicLists(subjectType, "fallibility")
    "sprint" -> SubjectViewModel.selectChoice500TopicLists(subjectType, "sprint")
    "high" -> SubjectViewModel.selectChoice500TopicLists(subjectType, "high")
    else -> SubjectViewModel.getOrderPracticeTopics(subjectType)
}

/**
 * Maps a practice type string to the PracticeMode used as the answer-lookup key. Some types share
 * a mode: "choice" and "high" both give HIGH, "random" and "sprint" both give SPRINT, and "daily"
 * and "category" both give CATEGORY. Any other string, such as "wrong", "collect" or "simulation",
 * falls back to ORDER, so its answers are looked up under the same mode as "order".
 */
private fun modeOf(practiceType: String): PracticeMode = when (practiceType) {
    "fallibility" -> PracticeMode.FALLIBILITY
    "choice" -> PracticeMode.HIGH
    "random" -> PracticeMode.SPRINT
    "sprint" -> PracticeMode.SPRINT
    "high" -> PracticeMode.HIGH
    "order" -> PracticeMode.ORDER
    "secrecy" -> PracticeMode.SECRECY
    "daily", "category" -> PracticeMode.CATEGORY
    else -> PracticeMode.ORDER
}
