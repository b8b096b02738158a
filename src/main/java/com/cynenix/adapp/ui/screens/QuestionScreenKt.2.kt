package com.cynenix.adapp.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.cynenix.adapp.R
import com.cynenix.adapp.data.model.TopicForm
import com.cynenix.adapp.ui.theme.GradientStart
import com.cynenix.adapp.ui.theme.OnPrimary
import com.cynenix.adapp.ui.theme.Primary
import com.cynenix.adapp.ui.theme.PrimaryDark
import kotlinx.coroutines.CoroutineScope

// Content of the question screen's scaffold: the top bar with back and settings
// buttons, the answer / recall tabs and the list holding the current question.
@Composable
internal fun QuestionScreenContent(
  backgroundColor: Color,
  accentColor: Color,
  answerBoxColor: Color,
  cardColor: Color,
  currentIndex: MutableIntState,
  session: String,
  currentTopic: TopicForm,
  primaryTextColor: Color,
  context: Context,
  secondaryTextColor: Color,
  indices: List<Int>,
  isLight: Boolean,
  subtitle: String,
  showAnalysis: Boolean,
  tabIndex: MutableIntState,
  selectedIndex: MutableIntState,
  practiceType: String,
  count: Int,
  headerTitle: String,
  noteTopicIndex: MutableIntState,
  source: String,
  scope: CoroutineScope,
  noteText: MutableState<*>,
  subtitleColor: Color,
  controller: NavController,
  topics: MutableState<List<TopicForm>>,
  showAnswer: MutableState<Boolean>,
  answeredMap: MutableState<*>,
  bookmarks: MutableState<*>,
  wrongs: MutableState<*>,
  showSettings: MutableState<Boolean>,
  pageHint: MutableState<*>,
  recallFlipped: MutableState<*>,
  noteDialog: MutableState<*>,
  answerSheet: MutableState<*>,
  innerPadding: PaddingValues,
) {
  // Only the bottom inset comes from the scaffold. The top inset is applied by statusBarsPadding
  // on the header row, so the header background still reaches the screen top.
  Column(
    modifier = Modifier
      .fillMaxSize()
      .background(backgroundColor)
      .padding(bottom = innerPadding.calculateBottomPadding()),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .statusBarsPadding()
        .padding(horizontal = 10.dp, vertical = 8.dp),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.Start,
    ) {
      // The back button goes through exitToResult with the practice state rather than popping the
      // back stack here.
      Box(
        modifier = Modifier
          .size(38.dp)
          .clip(RoundedCornerShape(10.dp))
          .background(cardColor)
          .clickable { exitToResult(controller, practiceType, count, topics, showAnswer, headerTitle, currentIndex, answeredMap, bookmarks, wrongs, tabIndex, selectedIndex, noteTopicIndex, source) },
        contentAlignment = Alignment.Center,
      ) {
        Text(text = "‹", color = primaryTextColor, fontSize = 26.sp, textAlign = TextAlign.Center)
      }
      Spacer(modifier = Modifier.width(10.dp))
      // Weight 1 lets the title column take all space between the two fixed 38dp buttons. The
      // single-line ellipsis keeps a long title from pushing the settings button off screen.
      Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
          text = titleOf(practiceType),
          color = primaryTextColor,
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
        )
        Spacer(modifier = Modifier.height(2.dp))
        // The counter is 1-based while currentIndex is 0-based. For example, index 4 of 20 topics
        // shows "第 5 / 20 题".
        Text(text = "第 ${currentIndex.intValue + 1} / ${topics.value.size} 题", color = subtitleColor, fontSize = 12.sp)
      }
      Spacer(modifier = Modifier.width(10.dp))
      Box(
        modifier = Modifier
          .size(38.dp)
          .clip(RoundedCornerShape(10.dp))
          .background(cardColor)
          .clickable { showSettings.value = true },
        contentAlignment = Alignment.Center,
      ) {
        Image(
          painter = painterResource(id = R.drawable.ic_setting),
          contentDescription = "设置",
          modifier = Modifier.size(20.dp),
          colorFilter = ColorFilter.tint(primaryTextColor),
        )
      }
    }
    // Modifier order matters here. The outer 20dp padding is a margin outside the rounded track.
    // The 3dp padding after the background insets the tabs so the accent colour shows around them.
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 20.dp)
        .clip(RoundedCornerShape(10.dp))
        .background(accentColor)
        .padding(3.dp),
      verticalAlignment = Alignment.Top,
      horizontalArrangement = Arrangement.Start,
    ) {
      // Each tab pairs a showAnswer value with its label. True is the answer tab and false is the
      // recall tab.
      listOf(Pair(true, "答题"), Pair(false, "背题")).forEach { tab ->
        val mode = tab.first
        val label = tab.second
        // Exactly one tab is active at any time, because showAnswer is a single boolean matched
        // against each mode.
        val active = showAnswer.value == mode
        Box(
          modifier = Modifier
            .weight(1f)
            .height(36.dp)
            .clip(RoundedCornerShape(8.dp))
            .then(
              if (active) {
                // Only the active tab gets the tinted shadow, which lifts it above the track.
                Modifier.shadow(
                  6.dp,
                  RoundedCornerShape(8.dp),
                  ambientColor = Primary.copy(alpha = 0.35f),
                  spotColor = Primary.copy(alpha = 0.35f),
                )
              } else {
                // The inactive branch adds nothing, so both branches can be chained through then.
                Modifier
              }
            )
            .background(if (active) Brush.horizontalGradient(listOf(GradientStart, PrimaryDark)) else SolidColor(Color.Transparent))
            .clickable { showAnswer.value = mode },
          contentAlignment = Alignment.Center,
        ) {
          Text(
            text = label,
            color = if (active) OnPrimary else secondaryTextColor,
            fontSize = 15.sp,
            fontWeight = if (active) FontWeight.Bold else FontWeight.Medium,
          )
        }
      }
    }
    Spacer(modifier = Modifier.height(12.dp))
    // Weight 1 gives the list all height left below the header and tabs. Its one item renders the
    // whole current question.
    LazyColumn(
      modifier = Modifier
        .weight(1f)
        .fillMaxWidth(),
      contentPadding = PaddingValues(horizontal = 20.dp, vertical = 0.dp),
    ) {
      item {
        QuestionItem(
          answerBoxColor, cardColor, indices, currentIndex, tabIndex, selectedIndex, practiceType, count,
          headerTitle, noteTopicIndex, source, scope, accentColor, currentTopic, primaryTextColor, session,
          pageHint, context, recallFlipped, secondaryTextColor, isLight, subtitle, showAnalysis, showAnswer,
          answeredMap, bookmarks, noteDialog, topics, wrongs, answerSheet, subtitleColor, noteText,
        )
      }
    }
  }
}
