/*
 * Draws one row of the question-number grid inside a lazy list. Each value in items[index] is an
 * index into questionsState, and the stored answer for the current practice mode sets the cell's
 * color. A tap passes that index and the shared quiz states to NextQuestionWithoutListAction, which makes
 * all the state changes; this composable only reads them. Rows that are shorter than six cells are
 * padded with spacers, so every cell keeps the same width.
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cynenix.adapp.data.model.TopicForm
import com.cynenix.adapp.ui.theme.error
import com.cynenix.adapp.ui.theme.onPrimary
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.success

// One row of the question number grid; each cell shows whether it is current, answered right or wrong
@Suppress("MagicNumber", "LongParameterList")
@Composable
internal fun LazyItemScope.QuestionScreenItemContent(
    items: List<List<Int>>,
    index: Int,
    practiceType: String,
    gridBg: Color,
    hintTextC: Color,
    stateKey: String,
    currentIndexState: MutableIntState,
    correctCountState: MutableIntState,
    wrongCountState: MutableIntState,
    elapsedSecondsState: MutableIntState,
    questionsState: MutableState<List<TopicForm>>,
    answerModeState: MutableState<Boolean>,
    selectedAnswerState: MutableState<String>,
    showResultState: MutableState<Boolean>,
    isCorrectState: MutableState<Boolean>,
    multiSelectedState: MutableState<MutableSet<String>>,
    collectedState: MutableState<Boolean>,
) {
    // items[index] must exist, and each value in it must be a valid index into
    // questionsState.value, or the lookup below throws.
    val rowIdiai = items[index]
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
    ) {
        for (idx in rowIdiai) {
            val question = questionsState.value[idx]
            val ua = question.getAnswer(modeOf(practiceType))
            // An empty answer counts as unanswered. Because && short-circuits, isCorrectAnswer is
            // only called when the answer is not empty.
            val answerValid = ua.isNotEmpty()
            val correct = answerValid && question.isCorrectAnswer(ua)
            val isCurrent = idx == currentIndexState.intValue
            // The order matters. The current question is always primary, even if it has been
            // answered. Otherwise a correct answer is success, a wrong one is error, and an
            // unanswered cell falls back to gridBg.
            val brush = when {
                isCurrent -> primary
                answerValid && correct -> success
                answerValid -> error
                else -> gridBg
            }
            // The text color follows the same order, so a wrong answer shows white text on the
            // error color.
            val fontColor = when {
                isCurrent -> onPrimary
                answerValid && correct -> onPrimary
                answerValid -> Color.White
                else -> hintTextC
            }
            // weight(1f) with aspectRatio(1f) makes each of the six slots an equal square.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .aspectRatio(1f)
                    .padding(4.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(brush)
                    .clickable(
                        onClick = remember(
                            stateKey,
                            currentIndexState,
                            correctCountState,
                            wrongCountState,
                            elapsedSecondsState,
                            idx,
                            practiceType,
                        ) {
                            // The click lambda is remembered per cell and rebuilt only when a key
                            // such as idx or practiceType changes. It passes idx, not the cell's
                            // position in the row, so the action targets the question that is
                            // shown.
                            NextQuestionWithoutListAction(
                                idx,
                                answerModeState,
                                stateKey,
                                currentIndexState,
                                selectedAnswerState,
                                showResultState,
                                isCorrectState,
                                correctCountState,
                                wrongCountState,
                                elapsedSecondsState,
                                multiSelectedState,
                                practiceType,
                                questionsState,
                                collectedState,
                            )
                        },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Shows the question number counting from one, so index 0 reads 1.
                Text(
                    text = "${idx + 1}",
                    fontSize = 14.sp,
                    color = fontColor,
                )
            }
        }
        // Fill empty slots
        repeat(6 - rowIdiai.size) {
            // A row of 4 cells gets 6 - 4 = 2 spacers for the remaining weight, and a full row
            // gets none.
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}
