package com.cynenix.adapp.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import com.cynenix.adapp.data.model.TopicForm
import com.cynenix.adapp.service.AnswerStateManager
import com.cynenix.adapp.service.StudyRecordService
import com.cynenix.adapp.ui.theme.CardSurface
import com.cynenix.adapp.ui.theme.Divider
import com.cynenix.adapp.ui.theme.ElevatedSurface
import com.cynenix.adapp.ui.theme.EyeBorder
import com.cynenix.adapp.ui.theme.EyeCardSurface
import com.cynenix.adapp.ui.theme.EyePageBackground
import com.cynenix.adapp.ui.theme.NightBorder
import com.cynenix.adapp.ui.theme.NightCardSurface
import com.cynenix.adapp.ui.theme.NightPageBackground
import com.cynenix.adapp.ui.theme.PageBackground
import com.cynenix.adapp.ui.theme.Primary
import com.cynenix.adapp.ui.theme.TextHint
import com.cynenix.adapp.ui.theme.TextPrimary
import com.cynenix.adapp.ui.theme.TextSecondary
import com.cynenix.adapp.util.Prefs
import com.cynenix.adapp.viewmodel.SubjectViewModel
import kotlinx.coroutines.delay

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QuestionScreen(
    navController: NavController,
    practiceType: String,
    subjectType: Int,
    catType: String = "",
    catValue: String = "",
    tag: String = ""
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    val questions = remember { mutableStateOf(listOf<TopicForm>()) }
    var loading by remember { mutableStateOf(true) }
    val currentIndex = rememberSaveable { mutableIntStateOf(0) }
    val correctCount = rememberSaveable { mutableIntStateOf(0) }
    val wrongCount = rememberSaveable { mutableIntStateOf(0) }
    val elapsedSeconds = rememberSaveable { mutableIntStateOf(0) }
    var initialized by rememberSaveable { mutableStateOf(false) }
    // Per-question UI state is not saveable. It is rebuilt from stored answers through
    // loadCurrentState.
    val selectedAnswer = remember { mutableStateOf("") }
    val showResult = remember { mutableStateOf(false) }
    val isCorrect = remember { mutableStateOf(false) }
    // Reset whenever the current question changes
    val questionHint = remember(currentIndex.intValue) { mutableStateOf<String?>(null) }
    val answeredIndices = remember { mutableStateOf<Set<Int>>(mutableSetOf()) }
    val saveProgress = remember { mutableStateOf(true) }
    val showInfoDialog = remember { mutableStateOf(false) }
    val collected = remember { mutableStateOf(false) }
    val showContinueDialog = remember { mutableStateOf(false) }
    val pendingContinueIndex = remember { mutableIntStateOf(0) }
    val showSettingsDialog = remember { mutableStateOf(false) }

    // Settings
    val autoNext = remember { mutableStateOf(Prefs.getBoolean("setting_auto_next", false)) }
    val fontScale = remember { mutableStateOf(Prefs.getInt("setting_font_scale", 50)) }
    val theme = remember { mutableStateOf(Prefs.getString("setting_theme", "standard")) }

    // Any theme value other than "night" or "eye" uses the standard palette.
    val isNight = theme.value == "night"
    val isEye = theme.value == "eye"
    val pageBackground = if (isEye) EyePageBackground else if (isNight) NightPageBackground else PageBackground
    val cardBackground = if (isEye) EyeCardSurface else if (isNight) NightCardSurface else CardSurface
    val borderColor = if (isEye) EyeBorder.copy(alpha = 0.18f) else if (isNight) NightBorder else ElevatedSurface
    val textPrimary = if (isNight) Color(0xFFEDE8E3) else TextPrimary
    val textSecondary = if (isNight) Color(0xFFC4BDB6) else TextSecondary
    val textHint = if (isNight) Color(0xFF8E857D) else TextHint
    val dividerColor = if (isNight) NightBorder else Divider
    val sheetState = rememberBottomSheetScaffoldState()

    // Category practice adds catValue to the key so each category keeps its own saved position.
    val stateKeyType = if (practiceType == "category") "$practiceType/$catValue" else practiceType
    val stateKeyValue = AnswerStateManager.generatePracticeStateKey(stateKeyType, subjectType)

    // This replaces the system back action, so progress and counters go through handleBack before
    // leaving.
    BackHandler {
        handleBack(
            navController, correctCount, wrongCount, practiceType, subjectType, questions, saveProgress,
            stateKeyValue, currentIndex, selectedAnswer, showResult, isCorrect, elapsedSeconds, stateKeyType
        )
    }

    // initialized is saveable but questions is not, so after recreation the list is gone while
    // currentIndex survives. Reusing the shared list keeps the restored index pointing at the same
    // question, which a fresh shuffle would not.
    LaunchedEffect(Unit) {
        // Returning to the screen: reuse the question set that is already in use
        if (initialized) {
            if (SubjectViewModel.currentPracticeQuestions.isNotEmpty()) {
                questions.value = SubjectViewModel.currentPracticeQuestions
            } else {
                val loaded = loadQuestions(practiceType, subjectType, catType, catValue)
                val limit = questionLimitFor(practiceType)
                // This rebuild shuffles the whole loaded set and does not keep answered questions
                // first the way the first load does.
                questions.value = if (limit > 0 && loaded.size > limit) loaded.shuffled().take(limit) else loaded
                SubjectViewModel.currentPracticeQuestions = questions.value
            }
            loading = false
            // Selection, result and collected state use plain remember and are lost on recreation,
            // so they are reloaded here for the restored index.
            loadCurrentState(
                practiceType, questions, currentIndex, selectedAnswer, showResult, isCorrect, collected
            )
            return@LaunchedEffect
        }

        initialized = true
        val loaded = loadQuestions(practiceType, subjectType, catType, catValue)

        val limit = questionLimitFor(practiceType)
        // When there are more questions than the limit, answered ones come first in load order and
        // shuffled unanswered ones fill the rest. With 500 loaded, 30 answered and a limit of 100,
        // that gives the 30 answered plus 70 random unanswered.
        if (limit > 0 && loaded.size > limit) {
            val mode = modeOf(practiceType)
            val answered = loaded.filter { it.getAnswer(mode).isNotEmpty() }
            val unanswered = loaded.filter { it.getAnswer(mode).isEmpty() }
            val selected = (answered + unanswered.shuffled()).take(limit)
            questions.value = selected
        } else {
            questions.value = loaded
        }

        // Sync loaded questions
        SubjectViewModel.currentPracticeQuestions = questions.value

        loading = false

        // Check continue state
        if (questions.value.isNotEmpty()) {
            val lastIndex = AnswerStateManager.checkContinuePractice(stateKeyValue)
            // Index 0 gives nothing to resume, and an index at or past the current size is dropped
            // because the list may be shorter than when it was saved.
            if (lastIndex != null && lastIndex > 0 && lastIndex < questions.value.size) {
                pendingContinueIndex.intValue = lastIndex
                showContinueDialog.value = true
            } else {
                // When the continue dialog is shown instead, the index is left alone here and is
                // handled by that dialog's buttons.
                currentIndex.intValue = 0
                loadCurrentState(
                    practiceType, questions, currentIndex, selectedAnswer, showResult, isCorrect, collected
                )
            }
        }
    }

    // Holds seconds not yet counted as a study minute. It uses plain remember, so a partial minute
    // resets when the screen is recreated.
    val unflushedSec = remember { mutableIntStateOf(0) }

    // Timer: count seconds, record one study minute every 60 seconds
    LaunchedEffect(Unit) {
        // The loop ends only when the effect is cancelled as the screen leaves composition. After
        // 150 seconds, 2 minutes have been recorded and 30 seconds are still pending.
        while (true) {
            delay(1000)
            elapsedSeconds.intValue++
            unflushedSec.intValue++
            if (unflushedSec.intValue >= 60) {
                StudyRecordService.addSessionMinutes(1)
                unflushedSec.intValue = 0
            }
        }
    }

    // State holders are passed instead of their values, so the cleanup this returns reads the
    // latest values at dispose time.
    DisposableEffect(Unit) {
        questionScreenEffect(
            questions, saveProgress, stateKeyValue, currentIndex, selectedAnswer, showResult, isCorrect,
            correctCount, wrongCount, elapsedSeconds, answeredIndices, practiceType, collected, subjectType,
            stateKeyType, catType, catValue, showContinueDialog, unflushedSec
        )
    }

    // Both effects above are registered before this return, so loading and the timer already run
    // while the spinner shows.
    if (loading) {
        Box(Modifier.fillMaxSize(), Alignment.Center) {
            CircularProgressIndicator(color = Primary)
        }
        return
    }

    if (questions.value.isEmpty()) {
        Box(Modifier.fillMaxSize(), Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("暂无题目", color = TextSecondary, fontSize = 16.sp)
                Spacer(Modifier.height(12.dp))
                Button(onClick = { navController.popBackStack() }) {
                    Text("返回")
                }
            }
        }
        return
    }

    // questions is known to be non-empty here. currentIndex must stay within 0 until size,
    // including after it is restored.
    val currentForm = questions.value[currentIndex.intValue]
    // topicType 3 is multiple choice and 1 is true/false. Any other value is treated as single
    // choice.
    val isMulti = currentForm.topicType == 3
    val isJudge = currentForm.topicType == 1
    val options = if (isJudge) currentForm.judgeOptions() else currentForm.decodedOptions()
    val isLastQuestion = currentIndex.intValue == questions.value.size - 1
    val standardAnswer = currentForm.decodedStandardAnswer()
    val topicTypeName = when (currentForm.topicType) {
        3 -> "多选"
        1 -> "判断"
        else -> "单选"
    }

    BottomSheetScaffold(
        sheetContent = {
            QuestionSheetContent(
                dividerColor, practiceType, currentIndex, borderColor, textHint, stateKeyValue, correctCount,
                wrongCount, elapsedSeconds, scope, sheetState, stateKeyType, subjectType, navController,
                isLastQuestion, context, saveProgress, selectedAnswer, showResult, isCorrect, answeredIndices,
                questions, collected, textPrimary, textSecondary
            )
        },
        scaffoldState = sheetState,
        sheetPeekHeight = 96.dp,
        sheetShape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        sheetContainerColor = pageBackground,
        sheetShadowElevation = 12.dp,
        sheetDragHandle = null
    ) { padding ->
        QuestionPageContent(
            padding, pageBackground, borderColor, dividerColor, cardBackground, currentIndex, topicTypeName,
            currentForm, textPrimary, context, textSecondary, options, isJudge, standardAnswer, isMulti,
            correctCount, wrongCount, practiceType, subjectType, stateKeyValue, elapsedSeconds, stateKeyType,
            scope, questionHint, textHint, navController, questions, saveProgress, selectedAnswer, showResult,
            isCorrect, showSettingsDialog, fontScale, collected, answeredIndices, autoNext
        )
    }

    // Offer to continue from the saved position
    if (showContinueDialog.value) {
        AlertDialog(
            onDismissRequest = { showContinueDialog.value = false },
            confirmButton = {
                ContinueDialogConfirmButton(
                    currentIndex, stateKeyType, subjectType, correctCount, wrongCount, elapsedSeconds,
                    practiceType, pendingContinueIndex, questions, showContinueDialog, selectedAnswer,
                    showResult, isCorrect, collected
                )
            },
            dismissButton = {
                ContinueDialogDismissButton(
                    subjectType, practiceType, stateKeyValue, stateKeyType, catType, catValue, currentIndex,
                    correctCount, wrongCount, elapsedSeconds, questions, selectedAnswer, answeredIndices,
                    showResult, isCorrect, showContinueDialog, collected
                )
            },
            title = { ContinueDialogTitle() },
            text = { ContinueDialogText(pendingContinueIndex) }
        )
    }

    if (showInfoDialog.value) {
        AlertDialog(
            onDismissRequest = { showInfoDialog.value = false },
            confirmButton = { InfoDialogConfirmButton(showInfoDialog) },
            title = { InfoDialogTitle() },
            text = {
                InfoDialogText(
                    practiceType, stateKeyValue, currentIndex, correctCount, wrongCount, elapsedSeconds,
                    borderColor, questions, saveProgress, selectedAnswer, showResult, isCorrect, answeredIndices,
                    showInfoDialog, collected
                )
            }
        )
    }

    if (showSettingsDialog.value) {
        // With the platform default width off, the settings content sets its own width.
        Dialog(
            onDismissRequest = { showSettingsDialog.value = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            SettingsDialogContent(
                cardBackground, textPrimary, textHint, showSettingsDialog, autoNext, fontScale, theme
            )
        }
    }
}
