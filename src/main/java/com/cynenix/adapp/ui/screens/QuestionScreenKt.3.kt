package com.cynenix.adapp.ui.screens

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.cynenix.adapp.R
import com.cynenix.adapp.data.model.TopicForm
import com.cynenix.adapp.service.ErrorCauseStore
import com.cynenix.adapp.ui.theme.AccentSoft
import com.cynenix.adapp.ui.theme.CardBorder
import com.cynenix.adapp.ui.theme.CardSurface
import com.cynenix.adapp.ui.theme.ElevatedSurface
import com.cynenix.adapp.ui.theme.Error
import com.cynenix.adapp.ui.theme.ErrorSoft
import com.cynenix.adapp.ui.theme.GradientStart
import com.cynenix.adapp.ui.theme.OnPrimary
import com.cynenix.adapp.ui.theme.Primary
import com.cynenix.adapp.ui.theme.PrimaryDark
import com.cynenix.adapp.ui.theme.Success
import com.cynenix.adapp.ui.theme.TextHint
import com.cynenix.adapp.ui.theme.TextPrimary
import com.cynenix.adapp.ui.theme.TextSecondary
import kotlinx.coroutines.CoroutineScope

/**
 * Draws one question item: the card with number, label, topic text and image, the collect
 * toggle, the answer options, the submit button and the analysis with the error-cause picker.
 */
@Composable
fun LazyItemScope.QuestionItemContent(
    strokeColor: Color,
    cardBackground: Color,
    options: List<Pair<String, String>>,
    questionIndex: MutableIntState,
    scoreState: MutableIntState,
    attemptCountState: MutableIntState,
    subjectName: String,
    index: Int,
    parametersKey: String,
    pageState: MutableIntState,
    sessionKey: String,
    scope: CoroutineScope,
    analysisBackground: Color,
    form: TopicForm,
    textColor: Color,
    answerLabel: String,
    textScale: MutableState<Float>,
    context: Context,
    collectedState: MutableState<Boolean>,
    secondaryTextColor: Color,
    isJudge: Boolean,
    correctAnswer: String,
    multiSelect: Boolean,
    answerModeState: MutableState<Boolean>,
    selectedAnswersState: MutableState<String>,
    submittedState: MutableState<Boolean>,
    optionTouchedState: MutableState<Boolean>,
    submittingState: MutableState<Boolean>,
    isCorrectState: MutableState<Boolean>,
    resultSavedState: MutableState<Boolean>,
    hintTextColor: Color,
    recordedCauseState: MutableState<String?>
) {
    // Padding comes last so it insets the content while the border and background keep the full
    // card size.
    Column(
        modifier = Modifier.fillMaxWidth()
            .shadow(
                elevation = 8.dp,
                shape = RoundedCornerShape(14.dp),
                ambientColor = Primary.copy(alpha = 0.12f),
                spotColor = Primary.copy(alpha = 0.12f)
            )
            .clip(RoundedCornerShape(14.dp))
            .border(1.dp, strokeColor, RoundedCornerShape(14.dp))
            .background(cardBackground)
            .padding(16.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier.size(38.dp)
                    .clip(RoundedCornerShape(11.dp))
                    .background(AccentSoft)
            ) {
                // Shows the position 1-based and padded to two digits: index 0 shows "01" and
                // index 9 shows "10". padStart never truncates, so index 99 shows "100".
                Text((currentIndex(questionIndex) + 1).toString().padStart(2, '0'),
                    fontSize = 20.sp, fontWeight = FontWeight.Bold, color = PrimaryDark)
            }
            Spacer(Modifier.width(10.dp))
            Box(contentAlignment = Alignment.Center,
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(Brush.horizontalGradient(listOf(GradientStart, PrimaryDark)))
                    .padding(horizontal = 10.dp, vertical = 4.dp)) {
                Text(answerLabel, color = OnPrimary,
                    fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
        }

        Spacer(Modifier.height(14.dp))
        // Topic text grows with the user's text scale
        Text(text = form.decodedTopic(), fontSize = (16 + textScale(textScale) / 100f * 10).sp,
            lineHeight = (textScale(textScale) / 100f * 12 + 24).sp,
            color = textColor, fontWeight = FontWeight.Medium)
        val imgUrl = form.decodedTopicImg()
        // The image and its spacer are skipped when the decoded URL is empty. The image has a
        // fixed 200dp height, and Fit scaling leaves empty bands when its aspect ratio differs.
        if (imgUrl.isNotEmpty()) {
            Spacer(Modifier.height(14.dp))
            Image(rememberAsyncImagePainter(imgUrl), null,
                modifier = Modifier.fillMaxWidth().height(200.dp).clip(RoundedCornerShape(10.dp)),
                contentScale = ContentScale.Fit)
        }
    }
    Spacer(Modifier.height(16.dp))
    // 收藏条
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.clip(RoundedCornerShape(6.dp))
                .clickable { toggleCollect(form, context, collectedState) }
                .padding(horizontal = 4.dp, vertical = 4.dp)) {
            // Icon and tint both read collectedState, so they switch together when toggleCollect
            // changes it.
            Image(painterResource(if (isCollected(collectedState)) R.drawable.ic_collect else R.drawable.ic_un_collect),
                contentDescription = "收藏", modifier = Modifier.size(22.dp),
                colorFilter = ColorFilter.tint(if (isCollected(collectedState)) Primary else secondaryTextColor),
                contentScale = ContentScale.Fit)
            Spacer(Modifier.width(6.dp))
            Text("收藏", fontSize = 14.sp, color = secondaryTextColor)
        }
    }
    Spacer(Modifier.height(24.dp))
    // 选项
    val correct = correctAnswer.split(",")
    options.forEach { (key, value) ->
        val isOptionCorrect = if (isJudge) {
            // Judge questions store their answer as 对 or 错, so option keys A and B are mapped to
            // those words before matching. Any other key is compared unchanged.
            val judgeKey = if (key == "A") "对" else if (key == "B") "错" else key
            correct.contains(judgeKey)
        } else {
            correct.contains(key)
        }
        // In answer mode this is true for every key in the comma-separated selection. Outside
        // answer mode it mirrors isOptionCorrect, so the correct options carry the selected
        // styling.
        val isOptionWrong = if (!isAnswerMode(answerModeState)) isOptionCorrect else selectedAnswers(selectedAnswersState).split(",").contains(key)
        val rowResultBg = when {
            // Outside answer mode only correct options are tinted; the rest use the plain surface.
            !isAnswerMode(answerModeState) && isOptionCorrect -> AccentSoft
            !isAnswerMode(answerModeState) -> ElevatedSurface
            isSubmitted(submittedState) -> CardSurface
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionWrong && !isOptionCorrect -> ErrorSoft
            isOptionWrong -> AccentSoft
            else -> ElevatedSurface
        }
        // The correct check comes first, so after submitting, a selected option that is also
        // correct gets the Primary border, not Error. Before submitting, selected options get
        // Primary.
        val rowResultBorder = when {
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionCorrect -> Primary
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionWrong && !isOptionCorrect -> Error
            isOptionWrong -> Primary
            else -> CardBorder
        }
        // Outside answer mode every correct key is filled Primary. In answer mode the fill only
        // appears after submitting, so the choice is not revealed early.
        val keyBackground = when {
            !isAnswerMode(answerModeState) && isOptionCorrect -> Primary
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionCorrect -> Primary
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionWrong && !isOptionCorrect -> Error
            else -> CardBorder
        }
        val keyTextColor = when {
            !isAnswerMode(answerModeState) && isOptionCorrect -> OnPrimary
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionCorrect -> OnPrimary
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionWrong && !isOptionCorrect -> Color.White
            else -> TextSecondary
        }
        val valueTextColor = when {
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionCorrect -> Primary
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionWrong && !isOptionCorrect -> Error
            !isAnswerMode(answerModeState) && isOptionCorrect -> Primary
            else -> textColor
        }
        // In browse mode correct options get their badge at once; in answer mode only after
        // submitting. Wrong badges mark only selected options that are not correct.
        val rowResultBadge = when {
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionCorrect -> R.drawable.ic_correct_badge
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionWrong && !isOptionCorrect -> R.drawable.ic_wrong_badge
            !isAnswerMode(answerModeState) && isOptionCorrect -> R.drawable.ic_correct_badge
            else -> null
        }
        // The outer vertical padding sits outside the clip and border, so it spaces the rows
        // apart. The inner padding comes after clickable, so the whole padded row is the touch
        // target.
        Row(verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)
                .clip(RoundedCornerShape(14.dp))
                .border(1.dp, rowResultBorder, RoundedCornerShape(14.dp))
                .background(rowResultBg)
                .clickable { onOptionClick(multiSelect, key, answerModeState, submittedState, optionTouchedState, selectedAnswersState) }
                .padding(horizontal = 16.dp, vertical = 16.dp)) {
            Box(contentAlignment = Alignment.Center,
                modifier = Modifier.size(36.dp).clip(RoundedCornerShape(12.dp))
                    .background(keyBackground)) {
                Text(key, color = keyTextColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(value, color = valueTextColor, fontSize = 19.sp)
                if (isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionCorrect) {
                    Spacer(Modifier.height(3.dp))
                    Text("正确答案", color = Primary, fontSize = 11.sp)
                }
            }
            if (rowResultBadge != null) {
                Spacer(Modifier.width(8.dp))
                Image(painterResource(rowResultBadge), null,
                    modifier = Modifier.size(24.dp), contentScale = ContentScale.Fit)
            }
        }
    }
    Spacer(Modifier.height(28.dp))
    // Submit button, highlighted once an option is selected
    if (isAnswerMode(answerModeState) && !isSubmitted(submittedState)) {
        // With nothing selected the button turns grey and loses its shadow.
        val hasSelection = selectedAnswers(selectedAnswersState).isNotEmpty()
        Box(contentAlignment = Alignment.Center,
            modifier = Modifier.fillMaxWidth().height(52.dp)
                .shadow(
                    elevation = if (hasSelection) 12.dp else 0.dp,
                    shape = RoundedCornerShape(12.dp),
                    ambientColor = Primary.copy(alpha = 0.35f),
                    spotColor = Primary.copy(alpha = 0.35f)
                )
                .clip(RoundedCornerShape(12.dp))
                .background(
                    if (selectedAnswers(selectedAnswersState).isNotEmpty())
                        Brush.horizontalGradient(listOf(GradientStart, PrimaryDark))
                    else SolidColor(TextHint)
                )
                .clickable {
                    submitAnswer(selectedAnswersState, subjectName, index, scope, submittingState, questionIndex,
                        submittedState, isCorrectState, scoreState, attemptCountState, parametersKey, pageState,
                        sessionKey, resultSavedState, answerModeState, optionTouchedState, collectedState)
                }) {
            Text("确认提交", color = OnPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
    }
    // Analysis is shown outside answer mode or after submitting
    if (!isAnswerMode(answerModeState) || (isSubmitted(submittedState) && isAnswerMode(answerModeState))) {
        Spacer(Modifier.height(20.dp))
        Column(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(analysisBackground)
                .padding(16.dp)
        ) {
            Text("题目解析", color = textColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            // The verdict line reads isCorrectState and appears only in answer mode. Browse mode
            // shows just the correct answer and the analysis.
            if (isAnswerMode(answerModeState)) {
                Text(if (isCorrect(isCorrectState)) "✓ 回答正确" else "✗ 回答错误",
                    color = if (isCorrect(isCorrectState)) Success else Error,
                    fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
            }
            Text("正确答案：" + correctAnswer, color = TextPrimary, fontSize = 15.sp)
            val analysis = form.analysis
            if (analysis.isNotEmpty()) {
                Spacer(Modifier.height(6.dp))
                Text("解析：" + analysis, color = TextSecondary, fontSize = 14.sp, lineHeight = 22.sp)
            }
            // Error-cause picker after a wrong answer
            if (isAnswerMode(answerModeState) && isSubmitted(submittedState) && !isCorrect(isCorrectState)) {
                Spacer(Modifier.height(14.dp))
                Box(Modifier.fillMaxWidth().height(1.dp).background(strokeColor))
                Spacer(Modifier.height(12.dp))
                // Until a cause is recorded the prompt shows in the secondary colour. Afterwards
                // the recorded cause is named in the Success colour.
                Text(
                    if (recordedCause(recordedCauseState) == null) "这道题错在哪？选一个原因"
                    else "已记录：" + recordedCause(recordedCauseState),
                    color = if (recordedCause(recordedCauseState) == null) secondaryTextColor else Success,
                    fontSize = 12.sp, fontWeight = FontWeight.Medium
                )
                Spacer(Modifier.height(8.dp))
                // Causes are laid out two per row and each box takes weight 1. With five causes
                // the rows hold 2, 2 and 1, and the last box spans the full width.
                for (rowCauses in ErrorCauseStore.causes.chunked(2)) {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        for (cause in rowCauses) {
                            // A box is highlighted by string equality with the recorded cause, so
                            // only one box lights up unless the list holds the same cause twice.
                            val isSelected = recordedCause(recordedCauseState) == cause
                            Box(contentAlignment = Alignment.Center,
                                modifier = Modifier.weight(1f)
                                    .clip(RoundedCornerShape(9.dp))
                                    .background(if (isSelected) Primary else cardBackground)
                                    .border(1.dp, if (isSelected) Primary else strokeColor, RoundedCornerShape(9.dp))
                                    .clickable { onCauseClick(cause, index, form, recordedCauseState) }
                                    .padding(vertical = 9.dp)) {
                                Text(cause, color = if (isSelected) OnPrimary else secondaryTextColor,
                                    fontSize = 12.sp,
                                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal)
                            }
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                }
                Text("错因只记在本机，用于本周错因分布，不影响分数。", color = hintTextColor, fontSize = 10.sp)
            }
        }
    }
    Spacer(Modifier.height(24.dp))
}
