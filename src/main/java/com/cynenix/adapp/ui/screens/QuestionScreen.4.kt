package com.cynenix.adapp.ui.screens

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.cynenix.adapp.R
import com.cynenix.adapp.ui.theme.primary
import kotlinx.coroutines.CoroutineScope

// Bottom sheet content: previous/next navigation with score and progress, then the topic list.
@Composable
private fun QuestionSheetContent(
    isReviewMode: Boolean,
    mode: String,
    topicId: String,
    title: String,
    totalCount: Int,
    context: Context,
    navController: NavController,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    currentIndex: MutableIntState,
    scope: CoroutineScope,
    sheetState: BottomSheetScaffoldState,
    topics: MutableState<List<TopicForm>>,
    answers: MutableState<List<SelectionState?>>,
    expanded: MutableState<Set<Int>>,
    feedback: MutableState<TopicAnswerFeedback?>,
    hint: MutableState<String?>,
    answerIndex: MutableIntState,
    progressVisible: MutableState<List<Pair<String, Int>>>,
    dividerColor: Color,
    iconColor: Color,
    labelColor: Color,
    progressColor: Color,
    accentColor: Color,
    snapshot: MutableState<AnswerSheetSnapshot?>
) {
    // Two-thirds of the available height (0.6666667), so the sheet never covers the whole screen;
    // navigationBarsPadding keeps the bottom of the list above the system navigation bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.6666667f)
            .navigationBarsPadding()
            .padding(bottom = 8.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Previous and next both take weight(1f), so they split the leftover width equally and
            // the score and progress columns in the middle keep their natural width.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable {
                        // The handler gets the state holders themselves rather than their values,
                        // so every reset or update it makes recomposes this sheet and the list
                        // below.
                        onPreviousQuestion(
                            currentIndex, answers, topicId, expanded, feedback, hint,
                            correctCount, wrongCount, answerIndex, progressVisible, title, topics, snapshot
                        )
                    }
                    .padding(vertical = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_prev_question),
                    contentDescription = "上一题",
                    modifier = Modifier.size(26.dp),
                    contentScale = ContentScale.Fit,
                    colorFilter = ColorFilter.tint(iconColor)
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(text = "上一题", color = labelColor, fontSize = 13.sp)
            }

            Column(
                modifier = Modifier.padding(horizontal = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The badge images have no colorFilter, so they keep their own colors while
                    // the arrow and progress icons follow the theme tint.
                    Image(
                        painter = painterResource(R.drawable.ic_correct_badge),
                        contentDescription = "正确",
                        modifier = Modifier.size(18.dp),
                        contentScale = ContentScale.Fit
                    )
                    Spacer(modifier = Modifier.width(3.dp))
                    Text(
                        text = correctCount.intValue.toString(),
                        color = iconColor,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(modifier = Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        painter = painterResource(R.drawable.ic_wrong_badge),
                        contentDescription = "错误",
                        modifier = Modifier.size(18.dp),
                        contentScale = ContentScale.Fit
                    )
                    Spacer(modifier = Modifier.width(3.dp))
                    Text(
                        text = wrongCount.intValue.toString(),
                        color = iconColor,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // clip comes before clickable so the press ripple stays inside the rounded corners,
            // and padding comes after so the tap area includes it.
            Column(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .clickable { toggleProgressSheet(scope, sheetState) }
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_progress_menu),
                    contentDescription = "答题进度",
                    modifier = Modifier.size(22.dp),
                    contentScale = ContentScale.Fit,
                    colorFilter = ColorFilter.tint(progressColor)
                )
                Spacer(modifier = Modifier.height(2.dp))
                // currentIndex is zero-based, so the first question of 20 reads "1/20". The
                // denominator is the loaded topics list size, not totalCount.
                Text(
                    text = "${currentIndex.intValue + 1}/${topics.value.size}",
                    color = progressColor,
                    fontSize = 12.sp
                )
            }

            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable {
                        // Unlike the previous handler, this one also receives the mode, review
                        // flag, context, navController and totalCount, alongside the same shared
                        // state.
                        onNextQuestion(
                            isReviewMode, context, answers, feedback, navController, title, totalCount,
                            topicId, currentIndex, expanded, hint, correctCount, wrongCount, answerIndex,
                            mode, topics, progressVisible, snapshot
                        )
                    }
                    .padding(vertical = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_next_question),
                    contentDescription = "下一题",
                    modifier = Modifier.size(26.dp),
                    contentScale = ContentScale.Fit,
                    colorFilter = ColorFilter.tint(iconColor)
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(text = "下一题", color = labelColor, fontSize = 13.sp)
            }
        }

        HorizontalDivider(thickness = 0.5.dp, color = dividerColor)
        Spacer(modifier = Modifier.height(14.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "答题进度",
                modifier = Modifier.weight(1f),
                color = iconColor,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
            // Clearing records works on the same state holders as navigation, so the counts, the
            // index and the list update together.
            Text(
                text = "清空做题记录",
                modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .clickable {
                        onClearRecords(
                            totalCount, title, topicId, mode, context, topics, correctCount, wrongCount,
                            currentIndex, expanded, progressVisible, feedback, hint, snapshot
                        )
                    }
                    .padding(4.dp),
                color = primary,
                fontSize = 14.sp
            )
        }

        Spacer(modifier = Modifier.height(14.dp))

        // weight(1f) gives the list only the height left after the header rows and spacers, so it
        // scrolls inside the sheet instead of pushing past the two-thirds limit.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = 20.dp),
            contentPadding = PaddingValues(bottom = 24.dp)
        ) {
            // The list gets the same state objects as the header, so picking a topic there and
            // using previous or next both act on one shared index and one set of answers.
            buildTopicList(
                topics, title, accentColor, progressColor, topicId, currentIndex, correctCount,
                wrongCount, answerIndex, answers, expanded, feedback, hint, progressVisible, snapshot
            )
        }
    }
}
