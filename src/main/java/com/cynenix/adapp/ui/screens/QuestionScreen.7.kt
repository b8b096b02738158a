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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import com.cynenix.adapp.data.model.PracticeMode
import com.cynenix.adapp.data.model.TopicForm
import com.cynenix.adapp.service.TopicService
import com.cynenix.adapp.ui.theme.accentSoft
import com.cynenix.adapp.ui.theme.cardBorder
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.textSecondary
import com.cynenix.adapp.util.Prefs
import com.cynenix.adapp.viewmodel.SubjectViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun QuestionScreen(
    navController: NavController,
    type: String,
    subjectType: Int,
    practiceType: String,
    fwIndex: String = "",
    chapterFlag: String = ""
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var questions by remember { mutableStateOf<List<TopicForm>>(emptyList()) }
    var currentIndex by remember { mutableIntStateOf(0) }
    var selectedAnswers by remember { mutableStateOf<Map<Int, String>>(emptyMap()) }
    var showAnswerSheet by remember { mutableStateOf(false) }
    var initialLoadDone by remember { mutableStateOf(false) }
    var checkResult by remember { mutableStateOf<String?>(null) }
    var userAnswer by remember { mutableStateOf("") }
    var imageViewerUrl by remember { mutableStateOf<String?>(null) }
    var showSettingsDialog by remember { mutableStateOf(false) }
    var multiPick by remember { mutableStateOf<Set<String>>(emptySet()) }
    var autoNext by remember { mutableStateOf(Prefs.getBoolean("setting_auto_next", true)) }
    var fontScale by remember { mutableStateOf(Prefs.getInt("setting_font_scale", 0)) }
    var theme by remember { mutableStateOf(Prefs.getString("setting_theme", "看书")) }

    // Accumulate stats across practice session
    var sessionRight by remember { mutableIntStateOf(0) }
    var sessionWrong by remember { mutableIntStateOf(0) }

    // Reloads only when practiceType or subjectType changes. A change to type or fwIndex alone
    // does not refetch. type and fwIndex are passed as the category kind and its value.
    LaunchedEffect(practiceType, subjectType) {
        ZLogUtil.i("QuestionScreen loading: type=$type practiceType=$practiceType subjectType=$subjectType")
        android.widget.Toast.makeText(context, "加载中: $practiceType", android.widget.Toast.LENGTH_LONG).show()
        try {
            // The fetch runs on the IO dispatcher, and the state writes that follow happen back on
            // the effect's own context.
            val list = withContext(Dispatchers.IO) {
                loadQuestions(practiceType, subjectType, type, fwIndex)
            }
            questions = list
            ZLogUtil.i("QuestionScreen loaded: ${list.size} questions")
            android.widget.Toast.makeText(context, "加载了 ${list.size} 题", android.widget.Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            ZLogUtil.e("QuestionScreen load failed: ${e.message}")
            android.widget.Toast.makeText(context, "加载失败: ${e.message}", android.widget.Toast.LENGTH_LONG).show()
        }
        // This is set on failure too, so the spinner always ends. An empty or failed load falls
        // through to the "无题目" placeholder.
        initialLoadDone = true
    }

    val current = questions.getOrNull(currentIndex)
    // Read once per screen instance, so a change to the sound setting takes effect only when the
    // screen is composed again.
    val playSound = remember { Prefs.getString("setting_play_sound", "关闭") == "开启" }

    fun resetQuestionState() {
        checkResult = null
        userAnswer = ""
        multiPick = emptySet()
    }

    fun finishSession() {
        // Save practice result
        scope.launch {
            try {
                PracResultService.addPracResult(
                    modeOf(practiceType),
                    subjectType,
                    sessionRight + sessionWrong,
                    sessionRight,
                    sessionWrong
                )
            } catch (e: Exception) {
                ZLogUtil.e("Failed to save practice result: ${e.message}")
            }
        }
        // popUpTo without inclusive removes the entries above Practice but keeps Practice itself
        // on the stack.
        navController.navigate(Screen.History.route) { popUpTo(Screen.Practice.route) }
    }

    fun markAnswer(right: Boolean) {
        // With no current question nothing is counted, sent or advanced.
        val topic = current ?: return
        val answer = topic.rightAnswer ?: ""
        if (right) {
            // Counters and sound update before the network call, so a failed mark is still counted
            // in the session totals.
            sessionRight++
            if (playSound) SoundEffectUtil.play(1)
        } else {
            sessionWrong++
            if (playSound) SoundEffectUtil.play(0)
        }
        // Failures are only logged. The answer flow carries on whether or not the mark was stored.
        scope.launch {
            try {
                TopicService.markRightOrWrongTopicDTO(TopicRightOrWrongDTO(
                    subjectId = topic.subjectId ?: 0,
                    topicId = topic.topicId ?: 0,
                    right = right,
                    practiceTopicType = modeOf(practiceType).ordinal,
                    userAnswer = answer,
                    rightAnswer = answer,
                    useTime = 3,
                    errorType = null,
                    updateTopicType = true,
                    checkWay = 0
                ))
            } catch (e: Exception) {
                ZLogUtil.e("Failed to mark: ${e.message}")
            }
        }
        // With autoNext off, the index stays put so the check result remains visible until the
        // user navigates.
        if (autoNext) {
            if (currentIndex < questions.size - 1) {
                currentIndex++
                selectedAnswers = selectedAnswers - (currentIndex - 1)
                resetQuestionState()
            } else if (questions.isEmpty()) {
                finishSession()
            } else {
                showAnswerSheet = true
            }
        }
    }

    fun goNext() {
        // At the last question this opens the answer sheet instead of wrapping to the first.
        if (currentIndex < questions.size - 1) {
            currentIndex++
            resetQuestionState()
        } else {
            showAnswerSheet = true
        }
    }

    fun goPrev() {
        if (currentIndex > 0) {
            currentIndex--
            resetQuestionState()
        }
    }

    val isSingleChoice = remember(current) {
        // A missing question type counts as 0. Every type other than 2, 4 and 5 is handled as
        // single choice.
        val qType = current?.question?.questionType?.toInt() ?: 0
        qType != 2 && qType != 4 && qType != 5
    }

    // Auto-advance for radio questions with rightAnswer
    LaunchedEffect(currentIndex, initialLoadDone) {
        // autoNext is not a key here, so it is read only when the effect starts for a new index or
        // on load completion.
        if (!autoNext || !initialLoadDone) return@LaunchedEffect
        val topic = questions.getOrNull(currentIndex) ?: return@LaunchedEffect
        val qType = topic.question?.questionType?.toInt() ?: 0
        if (qType != 2 && qType != 4 && qType != 5 && !topic.rightAnswer.isNullOrBlank()) {
            // If currentIndex changes during the 800 ms wait, the effect is cancelled and
            // restarted for the new index, so it advances at most one step.
            delay(800L)
            if (currentIndex < questions.size - 1) {
                currentIndex++
                resetQuestionState()
            } else {
                showAnswerSheet = true
            }
        }
    }

    // Font scale
    val fontSizeScale = when (fontScale) { 0 -> 1.0f; 1 -> 1.1f; else -> 1.2f }
    // Only the "夜间" theme switches to dark styling. "看书" and "护眼" both render as light.
    val isDarkBg = theme == "夜间"

    Column(modifier = Modifier.fillMaxSize().background(FontSizeLocal.current.backgroundColor)) {
        PracticeTopBar(
            title = titleOf(practiceType), isDark = isDarkBg,
            onSettingsClick = { showSettingsDialog = true },
            onMoreClick = { showAnswerSheet = true }
        )

        // Progress bar
        PracticeProgressNew(
            questions, currentIndex, initialLoadDone,
            showAnswerSheet,
            { showAnswerSheet = it },
            { navController.navigate("myFav/${subjectType}/$chapterFlag") },
            { navController.navigate("subjectError/$subjectType/$chapterFlag") },
            { navController.navigate(Screen.History.route) },
            { navController.navigate("questionPage/$subjectType/$chapterFlag") },
            isDark = isDarkBg
        )

        // Branch order matters here: the loading spinner comes first, then the image viewer, which
        // covers even an open answer sheet, then the sheet, then the question.
        if (!initialLoadDone) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else if (imageViewerUrl != null) {
            // A delegated local var cannot be smart-cast, hence the !! even though the branch
            // condition has just checked it for null.
            ImageViewer(imageUrl = imageViewerUrl!!, onDismiss = { imageViewerUrl = null }, modifier = Modifier, isDark = isDarkBg)
        } else if (showAnswerSheet) {
            // Answer sheet grid
            val answeredSet = remember(questions) {
                questions.indices.filter { idx ->
                    questions.getOrNull(idx)?.let { q ->
                        q.useranswer.isNotBlank() || q.correct != null
                    } ?: false
                }.toSet()
            }
            // A non-blank useranswer takes precedence over correct. The comparison is exact string
            // equality with rightAnswer.
            val correctSet = remember(questions) {
                questions.indices.filter { idx ->
                    questions.getOrNull(idx)?.let { q ->
                        when { q.useranswer.isNotBlank() -> (q.useranswer == q.rightAnswer); q.correct != null -> q.correct!!; else -> false }
                    } ?: false
                }.toSet()
            }
            // This mirrors correctSet, so an answered index lands in exactly one of the correct
            // and wrong sets.
            val wrongSet = remember(questions) {
                questions.indices.filter { idx ->
                    questions.getOrNull(idx)?.let { q ->
                        when { q.useranswer.isNotBlank() -> (q.useranswer != q.rightAnswer); q.correct != null -> !q.correct!!; else -> false }
                    } ?: false
                }.toSet()
            }
            AnswerSheetGrid(
                questions = questions,
                currentIndex = currentIndex,
                onJump = { idx -> currentIndex = idx; showAnswerSheet = false },
                onClose = { showAnswerSheet = false },
                answeredIndices = answeredSet,
                correctIndices = correctSet,
                wrongIndices = wrongSet, isDark = isDarkBg
            )
        } else if (current != null) {
            // Question content
            QuestionContentNew(
                question = current, index = currentIndex, total = questions.size,
                checkResult = checkResult, userAnswer = userAnswer,
                onAnswerChange = { userAnswer = it },
                onCheck = {
                    if (isSingleChoice) {
                        val selected = userAnswer
                        if (selected.isNotBlank()) {
                            val rightAnswer = current.rightAnswer ?: ""
                            // contains() means a selection is counted right when it appears
                            // anywhere in rightAnswer. For example, "A" against "AB" is right. A
                            // blank selection is ignored.
                            val isCorrect = rightAnswer.contains(selected)
                            checkResult = if (isCorrect) "对" else "错"
                            markAnswer(isCorrect)
                        }
                    }
                },
                onMarkRight = {
                    checkResult = "对"
                    markAnswer(true)
                },
                onMarkWrong = {
                    checkResult = "错"
                    markAnswer(false)
                },
                onImageClick = { url -> imageViewerUrl = url },
                multiPickAnswers = multiPick.mapNotNull { tag -> current.question?.answers?.find { it.tag == tag } },
                onMultiChoiceToggle = { tag ->
                    multiPick = if (multiPick.contains(tag)) multiPick - tag else multiPick + tag
                },
                modifier = Modifier.weight(1f),
                fontSizeScale = fontSizeScale,
                isDark = isDarkBg
            )
        } else {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("无题目", fontSize = 16.sp)
            }
        }

        // Bottom navigation
        PracticeBottomBar(
            currentIndex, questions.size,
            { goPrev() },
            { goNext() },
            { showAnswerSheet = true },
            { navController.popBackStack() },
            isDark = isDarkBg
        )
    }

    // Settings dialog: auto-next, font scale and theme
    if (showSettingsDialog) {
        Dialog(onDismissRequest = { showSettingsDialog = false }) {
            Column(
                modifier = Modifier.clip(RoundedCornerShape(16.dp)).background(cardSurface).padding(16.dp)
            ) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("设置", fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    Text("关闭", color = primary, fontSize = 14.sp, modifier = Modifier.clickable { showSettingsDialog = false })
                }
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("自动下一题", fontSize = 14.sp, modifier = Modifier.weight(1f))
                    Switch(
                        checked = autoNext,
                        onCheckedChange = { autoNext = it; Prefs.putBoolean("setting_auto_next", it) }
                    )
                }
                Text("字体大小", fontSize = 14.sp)
                Slider(
                    value = fontScale.toFloat(),
                    onValueChange = { fontScale = it.toInt(); Prefs.putInt("setting_font_scale", fontScale) },
                    valueRange = 0f..2f,
                    steps = 1
                )
                Text("主题", fontSize = 14.sp)
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The theme is stored as soon as it is tapped. The dialog has no confirm step.
                    ThemeChip("看书", "看书", theme, { theme = it; Prefs.putString("setting_theme", it) }, Modifier.weight(1f))
                    ThemeChip("护眼", "护眼", theme, { theme = it; Prefs.putString("setting_theme", it) }, Modifier.weight(1f))
                    ThemeChip("夜间", "夜间", theme, { theme = it; Prefs.putString("setting_theme", it) }, Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun ThemeChip(
    name: String, value: String, selected: String, onClick: (String) -> Unit, modifier: Modifier = Modifier
) {
    // Selection compares against value, not the displayed name.
    val isSelected = selected == value
    Box(
        modifier = modifier.height(40.dp).clip(RoundedCornerShape(12.dp))
            .background(if (isSelected) accentSoft else cardSurface)
            .border(if (isSelected) 1.5.dp else 1.dp, if (isSelected) primary else cardBorder, RoundedCornerShape(12.dp))
            .clickable { onClick(value) },
        contentAlignment = Alignment.Center
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(name, color = if (isSelected) primary else textSecondary, fontSize = 14.sp)
            if (isSelected) {
                Spacer(Modifier.width(4.dp))
                Text("✓", color = primary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * An unknown practiceType loads the order list. For "category", a non-numeric type value becomes
 * 0.
 */
private fun loadQuestions(practiceType: String, subjectType: Int, catType: String = "", catValue: String = ""): List<TopicForm> {
    return when (practiceType) {
        "order" -> SubjectViewModel.getOrderPracticeTopics(subjectType)
        "daily" -> SubjectViewModel.getDailyTopics(subjectType)
        "random" -> SubjectViewModel.selectSprintTopicLists(subjectType)
        "sprint" -> SubjectViewModel.selectChoice500TopicLists(subjectType, "sprint")
        "choice" -> SubjectViewModel.selectChoice500TopicLists(subjectType, "choice")
        "high" -> SubjectViewModel.selectChoice500TopicLists(subjectType, "high")
        "wrong" -> SubjectViewModel.getAllWrongPracticeTopics()
        "fallibility" -> SubjectViewModel.selectChoice500TopicLists(subjectType, "fallibility")
        "collect" -> SubjectViewModel.getAllCollectedTopics()
        "secrecy" -> SubjectViewModel.selectSecrecyTopicLists(subjectType)
        "category" -> if (catType == "chapter") TopicService.getTopicsByChapter(subjectType, catValue) else if (catType == "type") TopicService.getTopicsByType(subjectType, catValue.toIntOrNull() ?: 0) else SubjectViewModel.getOrderPracticeTopics(subjectType)
        "simulation" -> SubjectViewModel.getExamTopics(subjectType)
        else -> SubjectViewModel.getOrderPracticeTopics(subjectType)
    }
}

/**
 * Several practice types share one mode, and "wrong", "collect" and "simulation" fall through to
 * ORDER. The ordinal is sent as practiceTopicType, so reordering PracticeMode changes the stored
 * values.
 */
private fun modeOf(practiceType: String): PracticeMode {
    return when (practiceType) {
        "order" -> PracticeMode.ORDER
        "daily" -> PracticeMode.CATEGORY
        "sprint" -> PracticeMode.SPRINT
        "choice" -> PracticeMode.HIGH
        "high" -> PracticeMode.HIGH
        "fallibility" -> PracticeMode.FALLIBILITY
        "secrecy" -> PracticeMode.SECRECY
        "category" -> PracticeMode.CATEGORY
        "random" -> PracticeMode.SPRINT
        else -> PracticeMode.ORDER
    }
}

private fun questionLimitFor(practiceType: String): Int {
    return when (practiceType) {
        "daily" -> 10
        "sprint" -> 100
        "choice" -> 300
        "high" -> 300
        "order" -> -1
        "category" -> -1
        "fallibility" -> 100
        else -> 100
    }
}

/**
 * Unknown types get the generic "练习" title.
 */
private fun titleOf(practiceType: String): String {
    return when (practiceType) {
        "order" -> "顺序练习"; "daily" -> "每日10题"; "simulation" -> "模拟考试"
        "sprint" -> "冲刺练习"; "choice" -> "精选500题"; "high" -> "高频易错"
        "fallibility" -> "易错练习"; "secrecy" -> "考前密卷"
        "wrong" -> "错题练习"; "collect" -> "收藏练习"; "category" -> "分类练习"
        "random" -> "随机练习"; else -> "练习"
    }
}
