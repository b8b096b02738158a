/*
 * Shows every question in one chapter of a subject, loaded from TopicService in pages of 20, with
 * each question's options, correct answer and analysis. One effect fetches the total count and the
 * first page, then clears the loading flag. A second effect watches the list's scroll position and
 * appends further pages near the end. The remembered state values are shared by both effects and
 * the layout, which switches between a spinner, an empty message and the list. ChapterQuestionItem
 * renders each question card and highlights the options that match the stored answer.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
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

import com.cynenix.adapp.data.model.TopicForm
import com.cynenix.adapp.data.model.TopicType
import com.cynenix.adapp.service.TopicService
import com.cynenix.adapp.ui.theme.cardBorder
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.gradientStart
import com.cynenix.adapp.ui.theme.navSurface
import com.cynenix.adapp.ui.theme.onPrimary
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.primaryDark
import com.cynenix.adapp.ui.theme.success
import com.cynenix.adapp.ui.theme.successSoft
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary

@Composable
fun ChapterQuestionsScreen(navController: NavController, subjectType: Int, chapter: String) {
    // Comes from a separate count query and is shown in the list header, so it can exceed the
    // number of questions loaded so far.
    val totalCount = remember { mutableStateOf(0) }
    val topics = remember { mutableStateOf<List<TopicForm>>(emptyList()) }
    // Start row for the next page request, advanced by pageSize rather than by the number of rows
    // returned: 20 after the first page, 40 after the second.
    val offset = remember { mutableStateOf(0) }
    val hasMore = remember { mutableStateOf(true) }
    // Starts true so the spinner shows until the first load finishes; it also blocks the scroll
    // loader until then.
    val loading = remember { mutableStateOf(true) }
    // True while an appended page is being fetched; it drives the footer spinner and is part of
    // the scroll loader's guard.
    val loadingMore = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val pageSize = 20

    // 第一次加载
    LaunchedEffect(Unit) {
        try {
            // If either the count or the first-page call throws, everything is reset to empty with
            // hasMore false, so the screen shows the "no questions" message and never pages.
            totalCount.value = TopicService.countTopicsByChapter(subjectType, chapter)
            val firstPage = TopicService.getTopicsByChapterPaged(subjectType, chapter, 0, pageSize)
            topics.value = firstPage
            offset.value = pageSize
            // Only a full page suggests more rows exist; a chapter of exactly 20 questions leaves
            // this true, so the next fetch returns empty and clears it.
            hasMore.value = firstPage.size >= pageSize
        } catch (_: Exception) {
            totalCount.value = 0
            topics.value = emptyList()
            hasMore.value = false
        }
        // Cleared after both success and failure, so the spinner never stays up.
        loading.value = false
    }

    // 监听滚动，滚到底部自动加载
    LaunchedEffect(listState) {
        // Emits the index of the last visible lazy item whenever it changes, or 0 when nothing is
        // laid out, as before the list exists. Index 0 is the count header, so topic i sits at
        // lazy index i + 1.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect { lastVisibleIndex ->
                if (!loading.value && hasMore.value && !loadingMore.value && topics.value.isNotEmpty()) {
                    // With 20 topics loaded, this fires once lazy index 17 is visible, which is
                    // the card numbered 17, leaving three cards of lead before the end.
                    if (lastVisibleIndex >= topics.value.size - 3) {
                        loadingMore.value = true
                        try {
                            val more = TopicService.getTopicsByChapterPaged(subjectType, chapter, offset.value, pageSize)
                            if (more.isNotEmpty()) {
                                // Assigns a new concatenated list so the state changes and the
                                // LazyColumn recomposes with the extra items.
                                topics.value = topics.value + more
                                offset.value += pageSize
                                hasMore.value = more.size >= pageSize
                            } else {
                                hasMore.value = false
                            }
                        } catch (_: Exception) {
                            // A failed page stops paging for good; there is no retry, and the
                            // footer then reports that everything has loaded.
                            hasMore.value = false
                        }
                        // Reset after success, empty or failure, so the guard can pass again on
                        // the next scroll change.
                        loadingMore.value = false
                    }
                }
            }
    }

    Column(modifier = Modifier.fillMaxSize().background(pageBackground)) {
        // 顶部导航栏
        Row(
            modifier = Modifier.fillMaxWidth()
                .background(navSurface)
                .statusBarsPadding()
                .padding(horizontal = 4.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back control: pops this screen off the navigation stack.
            Text(
                text = "‹",
                color = Color.White,
                fontSize = 30.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.size(42.dp).clickable { navController.popBackStack() }
            )
            Text(
                text = chapter,
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 1,
                modifier = Modifier.weight(1f)
            )
            // Same width as the 42dp back button, so the weighted title stays centered on the bar.
            Spacer(Modifier.width(42.dp))
        }

        // Loading wins over emptiness, so the empty message appears only after the first load has
        // finished.
        if (loading.value) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = primary)
            }
        } else if (topics.value.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("暂无题目", color = textSecondary, fontSize = 16.sp)
            }
        } else {
            // Uses the listState that the scroll effect observes; this list is composed only once
            // loading ends and at least one topic exists.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // 题目总数
                item {
                    // Shows the count query's total, not the number of loaded items.
                    Text("共 ${totalCount.value} 题", color = textSecondary, fontSize = 13.sp)
                }
                // 题目列表
                itemsIndexed(topics.value) { index, topic ->
                    ChapterQuestionItem(index + 1, topic)
                }
                // 加载更多指示器
                if (loadingMore.value) {
                    // Appended only while a page is in flight, after the last question.
                    item {
                        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = primary, strokeWidth = 2.dp)
                        }
                    }
                }
                // 全部加载完毕
                if (!hasMore.value && topics.value.isNotEmpty()) {
                    // Shown when paging has stopped, whether because the last page was short, a
                    // page came back empty, or a fetch failed.
                    item {
                        Text(
                            text = "全部加载完毕",
                            color = textSecondary,
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
                        )
                    }
                }
            }
        }
    }
}

@Composable
internal fun ChapterQuestionItem(number: Int, topic: TopicForm) {
    // Any type other than the three named ones falls back to a generic label.
    val typeLabel = when (topic.topicType) {
        TopicType.JUDGE -> "判断题"
        TopicType.SINGLE_CHOICE -> "单选题"
        TopicType.MULTI_CHOICE -> "多选题"
        else -> "题目"
    }

    // 解析选项：判断题用 judgeOptions()，其他用 decodedOptions()
    val options = if (topic.topicType == TopicType.JUDGE) topic.judgeOptions() else topic.decodedOptions()

    // 正确答案
    val correctAnswer = topic.decodedStandardAnswer()
    // When this is empty, the whole analysis block with its spacers is left out.
    val analysis = topic.analysis

    // One card per question: rounded, shadowed, bordered surface with 16dp inner padding.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(6.dp, RoundedCornerShape(12.dp), ambientColor = primary.copy(alpha = 0.1f), spotColor = primary.copy(alpha = 0.1f))
            .clip(RoundedCornerShape(12.dp))
            .background(cardSurface)
            .border(1.dp, cardBorder, RoundedCornerShape(12.dp))
            .padding(16.dp),
    ) {
        // Header: 序号 + 类型标签
        Row(verticalAlignment = Alignment.CenterVertically) {
            // 序号
            Box(
                modifier = Modifier.size(30.dp)
                    .clip(RoundedCornerShape(9.dp))
                    .background(Brush.linearGradient(listOf(gradientStart, primaryDark))),
                contentAlignment = Alignment.Center
            ) {
                // A 1-based display number, passed in as list index + 1.
                Text(
                    text = "$number",
                    color = onPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.width(8.dp))
            // 类型标签
            Box(
                modifier = Modifier.clip(RoundedCornerShape(4.dp))
                    .background(successSoft)
                    .padding(horizontal = 8.dp, vertical = 3.dp)
            ) {
                Text(text = typeLabel, color = success, fontSize = 11.sp)
            }
        }

        Spacer(Modifier.height(10.dp))

        // 题目内容
        Text(
            text = topic.decodedTopic(),
            color = textPrimary,
            fontSize = 15.sp,
            lineHeight = 22.sp
        )

        Spacer(Modifier.height(12.dp))

        // 选项列表
        for ((key, value) in options) {
            // 判断选项是否为正确答案：答案包含 key，或判断题答案等于选项文字
            val isCorrect = correctAnswer.contains(key) || (topic.topicType == TopicType.JUDGE && correctAnswer == value)
            // An option counts as correct when the decoded answer string contains its key, so an
            // answer of "AC" marks both A and C. For judge questions it also counts when the
            // answer equals the option's text. The match is a plain substring check on the answer
            // string.
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Round key badge, filled with the success color for correct options and with the
                // border color otherwise.
                Box(
                    modifier = Modifier.size(22.dp)
                        .clip(RoundedCornerShape(11.dp))
                        .background(if (isCorrect) success else cardBorder),
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = key, color = if (isCorrect) onPrimary else textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(10.dp))
                Text(
                    text = value,
                    color = if (isCorrect) success else textPrimary,
                    fontSize = 14.sp,
                    fontWeight = if (isCorrect) FontWeight.Medium else FontWeight.Normal
                )
            }
        }

        Spacer(Modifier.height(12.dp))

        // 正确答案
        Row(verticalAlignment = Alignment.Top) {
            Text(text = "正确答案：", color = textSecondary, fontSize = 13.sp)
            // The decoded answer is shown exactly as stored, next to the highlighted options.
            Text(text = correctAnswer, color = success, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }

        // 解析
        if (analysis.isNotEmpty()) {
            // Analysis heading and body are drawn only when there is analysis text.
            Spacer(Modifier.height(8.dp))
            Text(text = "解析", color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(text = analysis, color = textSecondary, fontSize = 13.sp, lineHeight = 20.sp)
        }
    }
}
