/*
 * Runs one practice session. QuestionScreen loads a question list for the practice type and keeps
 * the session's index, counters, selection and timer in Compose state holders. It passes those
 * same holders down to the bottom sheet, the question card, the dialogs and the top-level helper
 * functions, which read and write them directly rather than through callbacks. Moving between
 * questions goes through goToNext, goToPrev or an event-bus jump. In answer mode each of these
 * saves the current state, then changes the index and calls loadCurrentState to restore the new
 * question's stored answer. Submitting updates the counters, stores the answer on the form and
 * through the services, and persists both per-question state and overall progress, while exiting
 * or finishing navigates to a result route built from the counters.
 */
package com.cynenix.adapp.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.cynenix.adapp.R
import com.cynenix.adapp.data.model.PracticeMode
import com.cynenix.adapp.data.model.TopicForm
import com.cynenix.adapp.data.model.TopicType
import com.cynenix.adapp.service.AnswerState
import com.cynenix.adapp.service.AnswerStateManager
import com.cynenix.adapp.service.ErrorCauseStore
import com.cynenix.adapp.service.PracticeProgress
import com.cynenix.adapp.service.PracticeProgressStats
import com.cynenix.adapp.service.StudyRecordService
import com.cynenix.adapp.service.TopicService
import com.cynenix.adapp.ui.navigation.Routes
import com.cynenix.adapp.ui.screens.QuestionScreenHelper.buildQuestionList
import com.cynenix.adapp.ui.screens.QuestionScreenHelper.onClearRecords
import com.cynenix.adapp.ui.screens.QuestionScreenHelper.onNextClick
import com.cynenix.adapp.ui.screens.QuestionScreenHelper.onPrevClick
import com.cynenix.adapp.ui.screens.QuestionScreenHelper.openSheet
import com.cynenix.adapp.ui.theme.AccentSoft
import com.cynenix.adapp.ui.theme.CardBorder
import com.cynenix.adapp.ui.theme.CardSurface
import com.cynenix.adapp.ui.theme.Divider
import com.cynenix.adapp.ui.theme.ElevatedSurface
import com.cynenix.adapp.ui.theme.Error
import com.cynenix.adapp.ui.theme.ErrorSoft
import com.cynenix.adapp.ui.theme.EyeBorder
import com.cynenix.adapp.ui.theme.EyeCardSurface
import com.cynenix.adapp.ui.theme.EyePageBackground
import com.cynenix.adapp.ui.theme.GradientStart
import com.cynenix.adapp.ui.theme.NightBorder
import com.cynenix.adapp.ui.theme.NightCardSurface
import com.cynenix.adapp.ui.theme.NightPageBackground
import com.cynenix.adapp.ui.theme.OnPrimary
import com.cynenix.adapp.ui.theme.PageBackground
import com.cynenix.adapp.ui.theme.Primary
import com.cynenix.adapp.ui.theme.PrimaryDark
import com.cynenix.adapp.ui.theme.Success
import com.cynenix.adapp.ui.theme.TextHint
import com.cynenix.adapp.ui.theme.TextPrimary
import com.cynenix.adapp.ui.theme.TextSecondary
import com.cynenix.adapp.ui.theme.accentSoft
import com.cynenix.adapp.ui.theme.cardBorder
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.error
import com.cynenix.adapp.ui.theme.onPrimary
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.success
import com.cynenix.adapp.ui.theme.textSecondary
import com.cynenix.adapp.util.EventBus
import com.cynenix.adapp.util.Prefs
import com.cynenix.adapp.viewmodel.SubjectViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Composes the practice screen for one practice type and subject. catType and catValue only matter
 * when practiceType is "category": there they choose a chapter or a topic type in loadQuestions,
 * and catValue also becomes part of the state key, so each category keeps separate saved state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QuestionScreen(
    navController: NavController,
    practiceType: String,
    subjectType: Int,
    catType: String = "",
    catValue: String = "",
    catTitle: String = ""
) {
    // Used for the Toast messages shown by the collect toggle, the next-question guard and the
    // clear-records action, all of which run outside composition.
    val context = LocalContext.current
    // This scope is cancelled when the screen leaves composition. It runs the delayed auto-advance
    // launched from submitAnswer and the sheet expand or collapse from openSheet, so neither can
    // run after the screen is gone.
    val scope = rememberCoroutineScope()

    // Uses plain remember, so after recreation it starts empty again. The first LaunchedEffect
    // then refills it from SubjectViewModel.currentPracticeQuestions, because initialized survives
    // through rememberSaveable.
    val questions = remember { mutableStateOf(listOf<TopicForm>()) }
    // Starts true on every composition entry. The loading effect sets it false once questions has
    // been filled, so the spinner below is replaced by the empty-state view or the scaffold.
    var loading by remember { mutableStateOf(true) }
    // The index, both counters and elapsedSeconds survive recreation through rememberSaveable. The
    // selection, result and correctness flags below use plain remember, and the return path of the
    // loading effect rebuilds them with loadCurrentState.
    val currentIndex = rememberSaveable { mutableIntStateOf(0) }
    val correctCount = rememberSaveable { mutableIntStateOf(0) }
    val wrongCount = rememberSaveable { mutableIntStateOf(0) }
    val elapsedSeconds = rememberSaveable { mutableIntStateOf(0) }
    // Separates first entry from a return. When saved state restores it as true, the loading
    // effect takes its reuse branch instead of reordering the list and asking whether to continue.
    var initialized by rememberSaveable { mutableStateOf(false) }
    // Holds a single option key for single choice and true/false, or the sorted comma-joined keys
    // for multiple choice, such as "A,C". An empty string means nothing is selected yet.
    val selectedAnswer = remember { mutableStateOf("") }
    // True once the current question has been submitted, or when loadCurrentState finds a stored
    // answer for it. Options lock, and in answer mode the analysis appears, while this is true.
    val showResult = remember { mutableStateOf(false) }
    val isCorrect = remember { mutableStateOf(false) }
    // Reset whenever the current question changes
    val recordedCause = remember(currentIndex.intValue) { mutableStateOf<String?>(null) }
    // This set is mutated in place with add, remove and clear rather than reassigned. Writing
    // selectedAnswer is what makes the change visible to composition.
    val multiSelected = remember { mutableStateOf<MutableSet<String>>(mutableSetOf()) }
    // True is the answer tab and false is the recall tab. Saving per-question state in goToNext,
    // goToPrev, the jump handler and exitToResult only happens while this is true.
    val answerMode = remember { mutableStateOf(true) }
    val showQuestionList = remember { mutableStateOf(false) }
    // Mirrors form.isCollect for the current question. loadCurrentState resets it on every
    // question change, and toggleCollect rewrites it.
    val collected = remember { mutableStateOf(false) }
    val showContinueDialog = remember { mutableStateOf(false) }
    // Keeps the saved index between the check in the loading effect and the continue button. The
    // resume prompt also reads it to show the question number.
    val pendingContinueIndex = remember { mutableIntStateOf(0) }
    val showSettingsDialog = remember { mutableStateOf(false) }

    // Settings
    val autoNext = remember { mutableStateOf(Prefs.getBoolean("setting_auto_next", false)) }
    // The slider range is 0 to 100 and the value is stored as an Int. The default of 50 gives the
    // question text 16 + 50 / 100 * 10 = 21 sp.
    val fontScale = remember { mutableStateOf(Prefs.getInt("setting_font_scale", 50).toFloat()) }
    // The theme chips write "standard", "eye" or "night". Any other stored value falls through to
    // the standard colors below.
    val theme = remember { mutableStateOf(Prefs.getString("setting_theme", "standard")) }

    // These colors are recomputed from theme.value on each composition. Picking a chip in the
    // settings dialog therefore recolors the open screen at once, without a restart.
    val isNight = theme.value == "night"
    val isEye = theme.value == "eye"
    val pageBackground = if (isEye) EyePageBackground else if (isNight) NightPageBackground else PageBackground
    val cardBackground = if (isEye) EyeCardSurface else if (isNight) NightCardSurface else CardSurface
    val borderColor = if (isEye) EyeBorder.copy(alpha = 0.18f) else if (isNight) NightBorder else ElevatedSurface
    // Only the night theme swaps the text and divider colors. The eye theme changes backgrounds
    // and borders but keeps the standard text colors.
    val textPrimary = if (isNight) Color(0xFFEDE8E3) else TextPrimary
    val textSecondary = if (isNight) Color(0xFFC4BDB6) else TextSecondary
    val textHint = if (isNight) Color(0xFF8E857D) else TextHint
    val dividerColor = if (isNight) NightBorder else Divider
    // Shared with the sheet content, so the progress button there can expand or collapse this same
    // sheet through openSheet.
    val sheetState = rememberBottomSheetScaffoldState()

    // For "category" with catValue "3" this becomes "category/3", so each category keeps its own
    // progress. Every other type uses the practice type alone. The value is passed on as
    // progressType to the helpers.
    val stateKeyType = if (practiceType == "category") "$practiceType/$catValue" else practiceType
    // The per-question answer-state key, built from the type above and the subject. It is separate
    // from the progress key that saveProgress derives from the same two inputs.
    val stateKeyValue = AnswerStateManager.generatePracticeStateKey(stateKeyType, subjectType)

    // System back pops straight away when both counters are zero. Otherwise it saves and goes to
    // the result page through exitToResult.
    BackHandler {
        onExitRequested(
            navController, correctCount, wrongCount, practiceType, subjectType, questions, answerMode,
            stateKeyValue, currentIndex, selectedAnswer, showResult, isCorrect, elapsedSeconds, stateKeyType
        )
    }

    // Keyed on Unit, so it runs once each time the screen enters composition, including after
    // recreation. It is not rerun on recomposition.
    LaunchedEffect(Unit) {
        // Returning to the screen: reuse the question set that is already in use
        if (initialized) {
            // On a return, the list already handed to the view model is reused, so the order and
            // subset match what the user was working through.
            if (SubjectViewModel.currentPracticeQuestions.isNotEmpty()) {
                questions.value = SubjectViewModel.currentPracticeQuestions
            } else {
                // Fallback when the view model holds no list. This path shuffles the whole loaded
                // list before taking the limit, without putting answered questions first.
                val loaded = loadQuestions(practiceType, subjectType, catType, catValue)
                val limit = questionLimitFor(practiceType)
                // For daily, with a limit of 10 and 25 topics loaded, this keeps 10 randomly
                // chosen topics; with 8 loaded, all 8 are kept in loaded order.
                questions.value = if (limit > 0 && loaded.size > limit) loaded.shuffled().take(limit) else loaded
                SubjectViewModel.currentPracticeQuestions = questions.value
            }
            loading = false
            // The selection and result flags were reset by recreation, so they are restored from
            // the current question's stored answer.
            loadCurrentState(
                practiceType, questions, currentIndex, selectedAnswer, showResult, isCorrect, collected
            )
            return@LaunchedEffect
        }

        // Set before loading, so any later return to this composition takes the reuse branch
        // above.
        initialized = true
        val loaded = loadQuestions(practiceType, subjectType, catType, catValue)

        val limit = questionLimitFor(practiceType)
        // Questions already answered in this mode are kept first, in loaded order, and unanswered
        // ones fill the rest in random order. For sprint (limit 100) with 30 answered and 200
        // unanswered, the list is those 30 followed by 70 random unanswered; with 150 answered, it
        // is only the first 100 answered.
        if (limit > 0 && loaded.size > limit) {
            val mode = modeOf(practiceType)
            // An empty answer for this mode counts as unanswered. This is the same test
            // loadCurrentState and the grid use.
            val answered = loaded.filter { it.getAnswer(mode).isNotEmpty() }
            val unanswered = loaded.filter { it.getAnswer(mode).isEmpty() }
            questions.value = (answered + unanswered.shuffled()).take(limit)
        } else {
            questions.value = loaded
        }

        // Sync loaded questions
        SubjectViewModel.currentPracticeQuestions = questions.value

        // Cleared before the continue check, so the question is composed under the continue dialog
        // rather than under the spinner.
        loading = false

        // Check continue state
        if (questions.value.isNotEmpty()) {
            // Yields a nullable saved index. Only an index strictly between 0 and the list size
            // opens the dialog, so a missing value, a saved 0 or an index beyond a now shorter
            // list starts at question one.
            val lastIndex = AnswerStateManager.checkContinuePractice(stateKeyValue)
            if (lastIndex != null && lastIndex > 0 && lastIndex < questions.value.size) {
                // The continue button and the prompt both read this, the prompt showing it as
                // lastIndex + 1.
                pendingContinueIndex.intValue = lastIndex
                showContinueDialog.value = true
            } else {
                // When the continue dialog is shown instead, the index is left alone here and is
                // handled by that dialog's buttons or its dismissal.
                currentIndex.intValue = 0
                loadCurrentState(
                    practiceType, questions, currentIndex, selectedAnswer, showResult, isCorrect, collected
                )
            }
        }
    }

    // Counts seconds since the last study minute was reported. Because it uses plain remember, it
    // restarts at zero each time the screen enters composition.
    val unflushedSec = remember { mutableIntStateOf(0) }

    // Timer: count seconds, record one study minute every 60 seconds
    LaunchedEffect(Unit) {
        // The loop only ends when the effect is cancelled as the screen leaves composition. The
        // delay call is the suspension point where that cancellation takes effect.
        while (true) {
            delay(1000)
            // elapsedSeconds keeps growing for the whole session and goes into saved state,
            // progress and the result route. The minute counter below is separate.
            elapsedSeconds.intValue++
            unflushedSec.intValue++
            if (unflushedSec.intValue >= 60) {
                // Every 60 ticks one minute is reported, so a 150-second session reports 2 minutes
                // and leaves 30 seconds counted here.
                StudyRecordService.addSessionMinutes(1)
                unflushedSec.intValue = 0
            }
        }
    }

    // Registers the jump and restart listeners for the screen's lifetime. The returned result
    // removes both when the screen leaves composition, and the lambdas capture this composition's
    // state holders.
    DisposableEffect(Unit) {
        registerPracticeListeners(
            questions, answerMode, stateKeyValue, currentIndex, selectedAnswer, showResult, isCorrect,
            correctCount, wrongCount, elapsedSeconds, multiSelected, practiceType, collected, subjectType,
            stateKeyType, catType, catValue, showContinueDialog, unflushedSec, this
        )
    }

    // The early return skips the scaffold and dialogs while questions load.
    if (loading) {
        Box(Modifier.fillMaxSize(), Alignment.Center) {
            CircularProgressIndicator(color = Primary)
        }
        return
    }

    // The early return keeps the index lookup below from running on an empty list.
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

    // Expects currentIndex to lie within the list. The index setters in this file move it by one
    // with bounds checks, check indices on jumps, or clamp it with coerceIn.
    val currentForm = questions.value[currentIndex.intValue]
    // Topic types other than multiple choice and true/false are treated as single choice.
    val isMulti = currentForm.topicType == TopicType.MULTI_CHOICE
    val isJudge = currentForm.topicType == TopicType.JUDGE
    // True/false questions use the fixed pairs from judgeOptions, and other types the decoded
    // options. Each pair is an option key and its display text.
    val options = if (isJudge) currentForm.judgeOptions() else currentForm.decodedOptions()
    // Passed to the sheet, where goToNext uses it to choose between moving on and opening the
    // result page.
    val isLastQuestion = currentIndex.intValue == questions.value.size - 1
    // May hold several comma-separated keys for multiple choice. The card splits it on "," to mark
    // each correct option.
    val standardAnswer = currentForm.decodedStandardAnswer()
    // Label for the type badge on the card. Types other than multiple choice and true/false share
    // the single-choice label.
    val topicTypeName = when (currentForm.topicType) {
        TopicType.MULTI_CHOICE -> "多选"
        TopicType.JUDGE -> "判断"
        else -> "单选"
    }

    // The peek height of 96 dp leaves the navigation row and counters visible. Dragging or the
    // progress button expands the sheet to show the question-number grid.
    BottomSheetScaffold(
        sheetContent = {
            QuestionSheetContent(
                isLastQuestion, stateKeyType, stateKeyValue, practiceType, subjectType, context, navController,
                correctCount, wrongCount, currentIndex, scope, sheetState, questions, answerMode, selectedAnswer,
                showResult, isCorrect, elapsedSeconds, multiSelected, dividerColor, textPrimary, textSecondary,
                textHint, borderColor, collected
            )
        },
        scaffoldState = sheetState,
        sheetPeekHeight = 96.dp,
        sheetShape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        sheetContainerColor = pageBackground,
        sheetShadowElevation = 12.dp,
        sheetDragHandle = null
    ) { padding ->
        QuestionScreenContent(
            padding, pageBackground, borderColor, dividerColor, cardBackground, currentIndex, topicTypeName,
            currentForm, textPrimary, context, textSecondary, options, isJudge, standardAnswer, isMulti,
            correctCount, wrongCount, practiceType, subjectType, stateKeyValue, elapsedSeconds, stateKeyType,
            scope, recordedCause, textHint, navController, questions, answerMode, selectedAnswer, showResult,
            isCorrect, showSettingsDialog, fontScale, collected, multiSelected, autoNext
        )
    }

    // Offer to continue from the saved position
    if (showContinueDialog.value) {
        // The dialog offers to resume at pendingContinueIndex or to restart. Either button closes
        // it by clearing showContinueDialog.
        AlertDialog(
            // Dismissed without a choice, the practice stays at the first question, with its saved
            // answer shown.
            onDismissRequest = {
                showContinueDialog.value = false
                loadCurrentState(practiceType, questions, currentIndex, selectedAnswer, showResult, isCorrect, collected)
            },
            confirmButton = {
                ContinueButton(
                    currentIndex, stateKeyType, subjectType, correctCount, wrongCount, elapsedSeconds,
                    practiceType, pendingContinueIndex, questions, showContinueDialog, selectedAnswer,
                    showResult, isCorrect, collected
                )
            },
            dismissButton = {
                RestartButton(
                    subjectType, practiceType, stateKeyValue, stateKeyType, catType, catValue, currentIndex,
                    correctCount, wrongCount, elapsedSeconds, questions, selectedAnswer, multiSelected,
                    showResult, isCorrect, showContinueDialog, collected
                )
            },
            title = { ContinueDialogTitle() },
            text = { ResumePrompt(pendingContinueIndex) }
        )
    }

    // Lists every question's text in a fixed-height list. Each row's click action comes from
    // questionItemContent, and the close button clears the flag.
    if (showQuestionList.value) {
        AlertDialog(
            onDismissRequest = { showQuestionList.value = false },
            confirmButton = { QuestionListCloseButton(showQuestionList) },
            title = { QuestionListTitle() },
            text = {
                QuestionList(
                    practiceType, stateKeyValue, currentIndex, correctCount, wrongCount, elapsedSeconds,
                    borderColor, questions, answerMode, selectedAnswer, showResult, isCorrect, multiSelected,
                    showQuestionList, collected
                )
            }
        )
    }

    // Turning off usePlatformDefaultWidth lets the panel's own fillMaxWidth(0.86f) decide the
    // dialog width.
    if (showSettingsDialog.value) {
        Dialog(
            onDismissRequest = { showSettingsDialog.value = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            // Receives the live state holders, so moving the switch, slider or chips updates this
            // screen immediately as well as the stored preferences.
            QuestionSettingsPanel(
                cardBackground, textPrimary, textHint, showSettingsDialog, autoNext, fontScale, theme
            )
        }
    }
}

/** 根据当前题目已保存的作答恢复界面状态 */
internal fun loadCurrentState(
    practiceType: String,
    questions: MutableState<List<TopicForm>>,
    currentIndex: MutableIntState,
    selectedAnswer: MutableState<String>,
    showResult: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    collected: MutableState<Boolean>
) {
    // Guards the index lookup below when a restart, clear or reload leaves no questions.
    if (questions.value.isEmpty()) return
    val form = questions.value[currentIndex.intValue]
    // The mode comes from the practice type, and several types share a mode: choice and high both
    // use HIGH, daily and category both use CATEGORY. Those types therefore see each other's
    // stored answers.
    val answer = form.getAnswer(modeOf(practiceType))
    if (answer.isNotEmpty()) {
        selectedAnswer.value = answer
        showResult.value = true
        // isCorrect is only rewritten when an answer exists. Otherwise it keeps its previous
        // value, which the card reads only while showResult is true in answer mode.
        isCorrect.value = form.isCorrectAnswer(answer)
    } else {
        selectedAnswer.value = ""
        showResult.value = false
    }
    // isCollect is an Int flag on the form, and only the value 1 counts as collected.
    collected.value = form.isCollect == 1
}

/** 保存当前答题状态 */
internal fun saveCurrentState(
    stateKey: String,
    currentIndex: MutableIntState,
    selectedAnswer: MutableState<String>,
    showResult: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    elapsedSeconds: MutableIntState
) {
    // Snapshots index, selection, result flags, correctness, counters and elapsed seconds under
    // stateKey. AnswerState takes these positionally, so their order must follow its parameter
    // list.
    AnswerStateManager.saveAnswerState(
        stateKey,
        AnswerState(
            currentIndex.intValue,
            selectedAnswer.value,
            showResult.value,
            showResult.value,
            isCorrect.value,
            correctCount.intValue,
            wrongCount.intValue,
            elapsedSeconds.intValue.toLong()
        )
    )
}

/** 保存练习进度并通知其他页面 */
private fun saveProgress(
    progressType: String,
    subjectType: Int,
    practiceType: String,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    questions: MutableState<List<TopicForm>>,
    elapsedSeconds: MutableIntState
) {
    // The progress key comes from progressType and the subject. For categories that is the
    // "category/<value>" form, so each category's progress is stored separately.
    val progressKey = AnswerStateManager.generatePracticeProgressKey(progressType, subjectType)
    // Counts submissions, not distinct questions, since both counters grow on every submission.
    val answeredCount = correctCount.intValue + wrongCount.intValue
    // The accuracy is an integer percentage truncated toward zero: 7 correct out of 9 answered
    // gives 700 / 9 = 77. With nothing answered it is 0 instead of dividing by zero.
    val stats = PracticeProgressStats(
        questions.value.size,
        answeredCount,
        correctCount.intValue,
        wrongCount.intValue,
        if (answeredCount > 0) correctCount.intValue * 100 / answeredCount else 0
    )
    // Only the counters, elapsed time and stats are written, so a default PracticeProgress()
    // elsewhere in this file is what resets them.
    AnswerStateManager.savePracticeProgress(
        progressKey,
        PracticeProgress(
            correctCount = correctCount.intValue,
            wrongCount = wrongCount.intValue,
            totalTimeSpent = elapsedSeconds.intValue.toLong(),
            stats = stats
        )
    )
    // Listeners on this event name receive a map with the subject, practice type and answered
    // count under these exact keys.
    EventBus.emit(
        "practice_progress_updated",
        mapOf(
            "subjectType" to subjectType,
            "practiceType" to practiceType,
            "answeredCount" to answeredCount
        )
    )
}

/** 提交当前选择的答案 */
private fun submitAnswer(
    practiceType: String,
    subjectType: Int,
    scope: CoroutineScope,
    selectedAnswer: MutableState<String>,
    questions: MutableState<List<TopicForm>>,
    currentIndex: MutableIntState,
    showResult: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    stateKey: String,
    elapsedSeconds: MutableIntState,
    progressType: String,
    autoNext: MutableState<Boolean>,
    answerMode: MutableState<Boolean>,
    multiSelected: MutableState<MutableSet<String>>,
    collected: MutableState<Boolean>
) {
    // Nothing is submitted without a selection. submitIfAnswered checks the same condition before
    // calling here.
    if (selectedAnswer.value.isEmpty()) return
    if (questions.value.isEmpty()) return
    val form = questions.value[currentIndex.intValue]
    val correct = form.isCorrectAnswer(selectedAnswer.value)
    // Read before showResult is set below, to tell a first submission from a repeat on a question
    // already showing its result.
    val alreadyShown = showResult.value
    isCorrect.value = correct
    showResult.value = true
    // The counters grow on every call, including a repeat on an already shown question. Only the
    // study record below checks alreadyShown.
    if (correct) {
        correctCount.intValue = correctCount.intValue + 1
    } else {
        wrongCount.intValue = wrongCount.intValue + 1
    }
    // Sends the answer to the service under the mode for this practice type. The same mode is used
    // for the in-memory answer below.
    TopicService.submitAnswer(form.id, modeOf(practiceType), selectedAnswer.value)
    // 同一题重复提交不重复计入学习记录
    if (!alreadyShown) {
        StudyRecordService.recordAnswer(correct)
    }
    // Stores the answer on the in-memory form under the same mode that loadCurrentState, the grid
    // colors and the first-entry ordering pass to getAnswer.
    form.setAnswer(modeOf(practiceType), selectedAnswer.value)
    // Only secrecy practice also updates per-subject statistics in the view model.
    if (practiceType == "secrecy") {
        SubjectViewModel.updateSecrecyStats(subjectType, form.id, selectedAnswer.value, correct)
    }
    // State and progress are saved after the counters change, so both include this answer.
    saveCurrentState(stateKey, currentIndex, selectedAnswer, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds)
    saveProgress(progressType, subjectType, practiceType, correctCount, wrongCount, questions, elapsedSeconds)
    // 答对且开启自动下一题时，稍后跳到下一题
    if (correct && autoNext.value && currentIndex.intValue < questions.value.size - 1) {
        // Auto-advance needs a correct answer, the setting switched on and a question that is not
        // the last. The 500 ms delay keeps the result visible briefly before the index moves.
        scope.launch {
            delay(500L)
            // This mirrors goToNext: the state is saved again only in answer mode, using the
            // values current after the delay.
            if (answerMode.value) {
                saveCurrentState(stateKey, currentIndex, selectedAnswer, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds)
            }
            // Uses the same reset sequence as the other navigation paths, so the next question
            // starts unselected unless loadCurrentState finds a stored answer.
            currentIndex.intValue = currentIndex.intValue + 1
            selectedAnswer.value = ""
            multiSelected.value.clear()
            showResult.value = false
            loadCurrentState(practiceType, questions, currentIndex, selectedAnswer, showResult, isCorrect, collected)
        }
    }
}

/** 结束练习并跳转到结果页 */
private fun exitToResult(
    navController: NavController,
    practiceType: String,
    subjectType: Int,
    questions: MutableState<List<TopicForm>>,
    answerMode: MutableState<Boolean>,
    stateKey: String,
    currentIndex: MutableIntState,
    selectedAnswer: MutableState<String>,
    showResult: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    elapsedSeconds: MutableIntState,
    progressType: String
) {
    // With no questions there is nothing to save, so it only pops back.
    if (questions.value.isEmpty()) {
        navController.popBackStack()
        return
    }
    // Recall mode skips the per-question save but still writes progress below.
    if (answerMode.value) {
        saveCurrentState(stateKey, currentIndex, selectedAnswer, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds)
    }
    saveProgress(progressType, subjectType, practiceType, correctCount, wrongCount, questions, elapsedSeconds)
    // The route carries practice type, subject, question count, correct, wrong and seconds as path
    // segments, for example "practice_result/order/1/20/12/3/95".
    navController.navigate(
        "practice_result/$practiceType/$subjectType/${questions.value.size}/${correctCount.intValue}/${wrongCount.intValue}/${elapsedSeconds.intValue}"
    ) {
        // popUpTo with inclusive removes this screen too, so back from the result page does not
        // return to the question.
        popUpTo(Routes.QUESTION_ARG) { inclusive = true }
    }
}

/** 退出：未作答直接返回，否则进入结果页 */
internal fun onExitRequested(
    navController: NavController,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    practiceType: String,
    subjectType: Int,
    questions: MutableState<List<TopicForm>>,
    answerMode: MutableState<Boolean>,
    stateKey: String,
    currentIndex: MutableIntState,
    selectedAnswer: MutableState<String>,
    showResult: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    elapsedSeconds: MutableIntState,
    progressType: String
) {
    // With both counters at zero it pops without saving anything. Counters restored by
    // continuePractice count as answers here.
    if (correctCount.intValue + wrongCount.intValue == 0) {
        navController.popBackStack()
    } else {
        exitToResult(
            navController, practiceType, subjectType, questions, answerMode, stateKey, currentIndex,
            selectedAnswer, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds, progressType
        )
    }
}

/** 下一题；最后一题时在答题模式下进入结果页 */
private fun goToNext(
    navController: NavController,
    practiceType: String,
    subjectType: Int,
    answerMode: MutableState<Boolean>,
    stateKey: String,
    currentIndex: MutableIntState,
    selectedAnswer: MutableState<String>,
    showResult: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    elapsedSeconds: MutableIntState,
    progressType: String,
    questions: MutableState<List<TopicForm>>,
    multiSelected: MutableState<MutableSet<String>>,
    collected: MutableState<Boolean>,
    isLast: Boolean
) {
    // The outgoing question's state is saved before the index changes, so returning to it restores
    // the selection.
    if (answerMode.value) {
        saveCurrentState(stateKey, currentIndex, selectedAnswer, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds)
    }
    // Last question in answer mode: progress is saved and the result page opens, as in
    // exitToResult. On the last question in recall mode neither branch runs, so the tap has no
    // effect.
    if (isLast && answerMode.value) {
        saveProgress(progressType, subjectType, practiceType, correctCount, wrongCount, questions, elapsedSeconds)
        navController.navigate(
            "practice_result/$practiceType/$subjectType/${questions.value.size}/${correctCount.intValue}/${wrongCount.intValue}/${elapsedSeconds.intValue}"
        ) {
            popUpTo(Routes.QUESTION_ARG) { inclusive = true }
        }
        return
    }
    // The selection, multi set and result flag are cleared before loadCurrentState, so an
    // unanswered next question shows empty and an answered one gets its stored answer back.
    if (!isLast) {
        currentIndex.intValue = currentIndex.intValue + 1
        selectedAnswer.value = ""
        multiSelected.value.clear()
        showResult.value = false
        loadCurrentState(practiceType, questions, currentIndex, selectedAnswer, showResult, isCorrect, collected)
    }
}

/** 上一题 */
private fun goToPrev(
    currentIndex: MutableIntState,
    answerMode: MutableState<Boolean>,
    stateKey: String,
    selectedAnswer: MutableState<String>,
    showResult: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    elapsedSeconds: MutableIntState,
    multiSelected: MutableState<MutableSet<String>>,
    practiceType: String,
    questions: MutableState<List<TopicForm>>,
    collected: MutableState<Boolean>
) {
    // On the first question nothing happens, including no save.
    if (currentIndex.intValue > 0) {
        if (answerMode.value) {
            saveCurrentState(stateKey, currentIndex, selectedAnswer, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds)
        }
        currentIndex.intValue = currentIndex.intValue - 1
        selectedAnswer.value = ""
        multiSelected.value.clear()
        showResult.value = false
        loadCurrentState(practiceType, questions, currentIndex, selectedAnswer, showResult, isCorrect, collected)
    }
}

private fun restartPractice(
    subjectType: Int,
    practiceType: String,
    stateKey: String,
    progressType: String,
    catType: String,
    catValue: String,
    questions: MutableState<List<TopicForm>>,
    currentIndex: MutableIntState,
    selectedAnswer: MutableState<String>,
    multiSelected: MutableState<MutableSet<String>>,
    showResult: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    elapsedSeconds: MutableIntState,
    showContinueDialog: MutableState<Boolean>,
    collected: MutableState<Boolean>
) {
    val mode = modeOf(practiceType)
    // Clears the service's stored answers for the whole subject in this mode, not only the
    // questions in the current list.
    TopicService.clearPracticeAnswers(subjectType, mode)
    // 清除题目答题状态(跟随清除)
    AnswerStateManager.clearAllQuestionStates(stateKey, questionsOf(questions).size)
    // Writing a default PracticeProgress under this key resets the saved counters and time that
    // continuePractice would otherwise reload.
    val key = AnswerStateManager.generatePracticeProgressKey(progressType, subjectType)
    AnswerStateManager.savePracticeProgress(key, PracticeProgress())
    // Reloads and, like the return path, shuffles the whole list before applying the limit, so a
    // restart can bring a different subset.
    val reloaded = loadQuestions(practiceType, subjectType, catType, catValue)
    val limit = questionLimitFor(practiceType)
    questions.value = if (limit > 0 && reloaded.size > limit) reloaded.shuffled().take(limit) else reloaded
    // Runs after questions is set so the view model receives the new list.
    SubjectViewModel.currentPracticeQuestions = questionsOf(questions)
    // Every session value goes back to zero, and the continue dialog closes when the restart came
    // from it.
    currentIndex.intValue = 0
    selectedAnswer.value = ""
    multiSelected.value.clear()
    showResult.value = false
    isCorrect.value = false
    correctCount.intValue = 0
    wrongCount.intValue = 0
    elapsedSeconds.intValue = 0
    showContinueDialog.value = false
    // Reads the first question of the new list, so a stored answer there is shown again.
    loadCurrentState(practiceType, questions, currentIndex, selectedAnswer, showResult, isCorrect, collected)
}

private fun continuePractice(
    progressType: String,
    subjectType: Int,
    pendingContinueIndex: MutableIntState,
    questions: MutableState<List<TopicForm>>,
    currentIndex: MutableIntState,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    elapsedSeconds: MutableIntState,
    showContinueDialog: MutableState<Boolean>,
    practiceType: String,
    selectedAnswer: MutableState<String>,
    showResult: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    collected: MutableState<Boolean>
) {
    // 从保存的索引开始
    val safeIndex = pendingContinueIndex.intValue
    // Clamps the saved index: with 20 questions a saved 25 becomes 19. The dialog is only offered
    // for a non-empty list, which this call needs, since coerceIn(0, -1) on an empty list throws.
    currentIndex.intValue = safeIndex.coerceIn(0, questionsOf(questions).size - 1)

    // 加载进度
    val key = AnswerStateManager.generatePracticeProgressKey(progressType, subjectType)
    // When no progress is stored, the counters and elapsed time keep their current values.
    val progress = AnswerStateManager.loadPracticeProgress(key)
    if (progress != null) {
        correctCount.intValue = progress.correctCount
        wrongCount.intValue = progress.wrongCount
        // The stored total time is a Long and is narrowed to Int for the timer state.
        elapsedSeconds.intValue = progress.totalTimeSpent.toInt()
    }

    showContinueDialog.value = false
    // Restores the resumed question's stored answer, so an answered question opens showing its
    // result.
    loadCurrentState(practiceType, questions, currentIndex, selectedAnswer, showResult, isCorrect, collected)
}

fun readInt(state: MutableIntState): Int = state.intValue

internal fun registerPracticeListeners(
    questions: MutableState<List<TopicForm>>,
    answerMode: MutableState<Boolean>,
    stateKey: String,
    currentIndex: MutableIntState,
    selectedAnswer: MutableState<String>,
    showResult: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    elapsedSeconds: MutableIntState,
    multiSelected: MutableState<MutableSet<String>>,
    practiceType: String,
    collected: MutableState<Boolean>,
    subjectType: Int,
    progressType: String,
    catType: String,
    catValue: String,
    showContinueDialog: MutableState<Boolean>,
    unflushedSec: MutableIntState,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // The payload must be an Int within the list's indices. Any other payload, or an index out of
    // range, is ignored.
    val onJump = { data: Any? ->
        val idx = data as? Int
        if (idx != null && questionsOf(questions).isNotEmpty() && idx in questionsOf(questions).indices) {
            // 跳转到指定题目
            if (answerMode.value) {
                saveCurrentState(stateKey, currentIndex, selectedAnswer, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds)
            }
            // Uses the same sequence as goToNext and goToPrev: save in answer mode, move, clear
            // the selection, then restore the target's stored answer.
            currentIndex.intValue = idx
            selectedAnswer.value = ""
            multiSelected.value.clear()
            showResult.value = false
            loadCurrentState(practiceType, questions, currentIndex, selectedAnswer, showResult, isCorrect, collected)
        }
    }
    // Ignores the payload and runs the same restart as the dialog's restart button.
    val onRestart = { _: Any? ->
        restartPractice(subjectType, practiceType, stateKey, progressType, catType, catValue, questions, currentIndex, selectedAnswer, multiSelected, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds, showContinueDialog, collected)
    }
    EventBus.on("jump_to_question", onJump)
    EventBus.on("restart_practice", onRestart)
    // onDispose passes the same lambda objects that were registered with on, so off receives the
    // exact references.
    return scope.onDispose {
        EventBus.off("jump_to_question", onJump)
        EventBus.off("restart_practice", onRestart)
    }
}

fun popBackStackAction(controller: NavController) {
    controller.popBackStack()
}

// Bottom sheet content: previous/next navigation with score and progress, then the topic list.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun QuestionSheetContent(
    isLastQuestion: Boolean,
    progressType: String,
    stateKey: String,
    practiceType: String,
    subjectType: Int,
    context: Context,
    navController: NavController,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    currentIndex: MutableIntState,
    scope: CoroutineScope,
    sheetState: BottomSheetScaffoldState,
    questions: MutableState<List<TopicForm>>,
    answerMode: MutableState<Boolean>,
    selectedAnswer: MutableState<String>,
    showResult: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    elapsedSeconds: MutableIntState,
    multiSelected: MutableState<MutableSet<String>>,
    dividerColor: Color,
    iconColor: Color,
    labelColor: Color,
    progressColor: Color,
    accentColor: Color,
    collected: MutableState<Boolean>
) {
    // The sheet's column fills two thirds of the available height when expanded. The LazyColumn at
    // the bottom takes whatever the rows above leave.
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
            // The previous and next columns share the remaining width equally through weight(1f),
            // and the counters and progress sit between them.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable {
                        // Moves back one question. At index 0 goToPrev does nothing.
                        onPrevClick(
                            currentIndex, answerMode, stateKey, selectedAnswer, showResult, isCorrect,
                            correctCount, wrongCount, elapsedSeconds, multiSelected, practiceType, questions, collected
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

            // The counters read the shared states, so they update at once after each submission or
            // reset.
            Column(
                modifier = Modifier.padding(horizontal = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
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

            // Toggles the sheet. The same control shows "current / total" below its icon.
            Column(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .clickable { openSheet(scope, sheetState) }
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
                // denominator is the loaded questions list size.
                Text(
                    text = "${currentIndex.intValue + 1}/${questions.value.size}",
                    color = progressColor,
                    fontSize = 12.sp
                )
            }

            // iconColor, labelColor, progressColor and accentColor receive the caller's primary
            // text, secondary text, hint and border colors, in that order.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable {
                        // Unlike the previous handler, this one also receives the progress type, the
                        // last-question flag, context, navController and subjectType, alongside the
                        // same shared state.
                        onNextClick(
                            isLastQuestion, context, answerMode, showResult, navController, practiceType, subjectType,
                            stateKey, currentIndex, selectedAnswer, isCorrect, correctCount, wrongCount, elapsedSeconds,
                            progressType, questions, multiSelected, collected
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
            // Tapping the title opens the question progress route with the practice type, subject
            // and current zero-based index as path segments.
            Text(
                text = "答题进度",
                modifier = Modifier.weight(1f).clickable { navController.navigate("question_progress/$practiceType/$subjectType/${currentIndex.intValue}") },
                color = iconColor,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
            // Clears records immediately, with no confirmation step, through onClearRecords.
            Text(
                text = "清空做题记录",
                modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .clickable {
                        onClearRecords(
                            subjectType, practiceType, stateKey, progressType, context, questions, correctCount, wrongCount,
                            currentIndex, selectedAnswer, multiSelected, showResult, isCorrect, collected
                        )
                    }
                    .padding(4.dp),
                color = primary,
                fontSize = 14.sp
            )
        }

        Spacer(modifier = Modifier.height(14.dp))

        // weight(1f) gives the grid the height left inside the two-thirds column, so it scrolls
        // rather than pushing the column past the sheet.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = 20.dp),
            contentPadding = PaddingValues(bottom = 24.dp)
        ) {
            // Emits one lazy item per row of six question numbers.
            buildQuestionList(
                questions, practiceType, accentColor, progressColor, stateKey, currentIndex, correctCount,
                wrongCount, elapsedSeconds, answerMode, selectedAnswer, showResult, isCorrect, multiSelected, collected
            )
        }
    }
}

private fun toggleCollect(
    form: TopicForm,
    context: Context,
    collectState: MutableState<Boolean>
) {
    // toggleCollectStatus returns the new status. It is mirrored into the state for the icon and
    // into form.isCollect, so loadCurrentState reads the same value when the question is shown
    // again.
    val collected = SubjectViewModel.toggleCollectStatus(form.id)
    collectState.value = collected
    form.isCollect = if (collected) 1 else 0
    Toast.makeText(context, if (collected) "收藏成功" else "取消收藏", Toast.LENGTH_SHORT).show()
}

// Multi-choice answers are stored as the sorted, comma-joined selection.
private fun onOptionClicked(
    multi: Boolean,
    key: String,
    answerModeState: MutableState<Boolean>,
    showResultState: MutableState<Boolean>,
    multiSelectedState: MutableState<MutableSet<String>>,
    selectedAnswerState: MutableState<String>
) {
    // Taps are ignored in recall mode and after the result is shown, so an answered question
    // cannot be changed from here.
    if (!answerModeState.value || showResultState.value) return
    if (multi) {
        val selected = multiSelectedState.value
        if (selected.contains(key)) selected.remove(key) else selected.add(key)
        // Mutating the set in place does not reassign multiSelectedState, so writing
        // selectedAnswerState here is what publishes the change. Picking "C" then "A" stores "A,C";
        // deselecting every option leaves "".
        selectedAnswerState.value = multiSelectedState.value.sorted().joinToString(",")
    } else {
        // Single choice and true/false replace the selection, so picking B after A leaves "B".
        selectedAnswerState.value = key
    }
}

private fun submitIfAnswered(
    selectedAnswer: MutableState<String>,
    practiceType: String,
    subjectType: Int,
    scope: CoroutineScope,
    questions: MutableState<List<TopicForm>>,
    currentIndex: MutableIntState,
    showResult: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    stateKey: String,
    elapsedSeconds: MutableIntState,
    progressType: String,
    autoNext: MutableState<Boolean>,
    answerMode: MutableState<Boolean>,
    multiSelected: MutableState<MutableSet<String>>,
    collected: MutableState<Boolean>
) {
    // Makes a tap on the greyed submit button a no-op, since the button stays clickable without a
    // selection.
    if (selectedAnswer.value.isEmpty()) return
    submitAnswer(
        practiceType, subjectType, scope, selectedAnswer, questions, currentIndex, showResult,
        isCorrect, correctCount, wrongCount, stateKey,
        elapsedSeconds, progressType, autoNext, answerMode, multiSelected, collected
    )
}

private fun recordError(
    cause: String,
    subjectType: Int,
    form: TopicForm,
    recordedCauseState: MutableState<String?>
) {
    // Only the first cause is kept. Later causes are neither shown nor added to ErrorCauseStore
    // until the cause state is cleared.
    if (recordedCauseState.value != null) return
    recordedCauseState.value = cause
    // The cause is stored by subject and by the question's topicChapter, not by question id.
    ErrorCauseStore.add(subjectType, form.topicChapter, cause)
}

private fun dismissExitDialog(state: MutableState<Boolean>) { state.value = false }

@Composable
private fun ResumePrompt(resumeIndexState: MutableIntState) {
    // The saved index is zero-based, so a saved 4 reads as question 5.
    Text("检测到您上次练习到第${resumeIndexState.value + 1}题，是否继续上次的练习？")
}

@Composable
private fun ContinueButton(
    currentIndex: MutableIntState,
    progressType: String,
    subjectType: Int,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    elapsedSeconds: MutableIntState,
    practiceType: String,
    pendingContinueIndex: MutableIntState,
    questions: MutableState<List<TopicForm>>,
    showContinueDialog: MutableState<Boolean>,
    selectedAnswer: MutableState<String>,
    showResult: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    collected: MutableState<Boolean>
) {
    // Keyed on the state holders and plain values. The holders are the same remembered objects
    // across recompositions, so the lambda is only rebuilt when practiceType, progressType or
    // subjectType change.
    val continueAction = remember(currentIndex, progressType, subjectType, correctCount, wrongCount, elapsedSeconds, practiceType) {
        {
            continuePractice(
                progressType, subjectType, pendingContinueIndex, questions, currentIndex,
                correctCount, wrongCount, elapsedSeconds, showContinueDialog, practiceType,
                selectedAnswer, showResult, isCorrect, collected
            )
        }
    }
    TextButton(onClick = continueAction) {
        Text("继续上次")
    }
}

@Composable
private fun RestartButton(
    subjectType: Int,
    practiceType: String,
    stateKey: String,
    progressType: String,
    catType: String,
    catValue: String,
    currentIndex: MutableIntState,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    elapsedSeconds: MutableIntState,
    questions: MutableState<List<TopicForm>>,
    selectedAnswer: MutableState<String>,
    multiSelected: MutableState<MutableSet<String>>,
    showResult: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    showContinueDialog: MutableState<Boolean>,
    collected: MutableState<Boolean>
) {
    // Built the same way as continueAction. Holders not in the key list are captured from the
    // composition that built the lambda.
    val restartAction = remember(subjectType, practiceType, stateKey, progressType, catType, catValue, currentIndex, correctCount, wrongCount, elapsedSeconds) {
        {
            restartPractice(
                subjectType, practiceType, stateKey, progressType, catType, catValue,
                questions, currentIndex, selectedAnswer, multiSelected,
                showResult, isCorrect, correctCount, wrongCount,
                elapsedSeconds, showContinueDialog, collected
            )
        }
    }
    TextButton(onClick = restartAction) {
        Text("重新开始")
    }
}

private fun dismissQuestionList(state: MutableState<Boolean>) { state.value = false }

@Composable
private fun QuestionListCloseButton(showQuestionList: MutableState<Boolean>) {
    // Remembered without keys, so the lambda keeps the holder it first received. The caller passes
    // the same remembered holder each time.
    val dismiss = remember { { dismissQuestionList(showQuestionList) } }
    TextButton(onClick = dismiss) {
        Text("关闭")
    }
}

@Composable
private fun QuestionList(
    practiceType: String,
    stateKey: String,
    currentIndex: MutableIntState,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    elapsedSeconds: MutableIntState,
    accentColor: Color,
    questions: MutableState<List<TopicForm>>,
    answerMode: MutableState<Boolean>,
    selectedAnswer: MutableState<String>,
    showResult: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    multiSelected: MutableState<MutableSet<String>>,
    showQuestionList: MutableState<Boolean>,
    collected: MutableState<Boolean>
) {
    // The fixed 400 dp height bounds the list inside the dialog's text slot.
    LazyColumn(modifier = Modifier.height(400.dp)) {
        // Items are positions in the current form list, rebuilt on each composition. Each item
        // reads its form from questions by that position.
        val questionIndices = questions.value.indices.toList()
        // Each item is a question index. questionItemContent gives a row that highlights the
        // current index with the given color.
        items(
            questionIndices,
            itemContent = questionItemContent(
                questionIndices, practiceType, stateKey, currentIndex, correctCount,
                wrongCount, elapsedSeconds, questions, answerMode,
                selectedAnswer, showResult, isCorrect, multiSelected,
                showQuestionList, collected, accentColor
            )
        )
    }
}

private fun dismissConfirmDialog(state: MutableState<Boolean>) { state.value = false }

// Settings panel: a rounded card with a title and close button, an auto-advance switch,
// a font-size slider and theme chips.
@Composable
fun QuestionSettingsPanel(
    panelColor: Color,
    textColor: Color,
    accentColor: Color,
    dismissState: MutableState<Boolean>,
    autoAdvanceState: MutableState<Boolean>,
    fontScaleState: MutableState<Float>,
    themeState: MutableState<String>
) {
    // Every change is stored at once, so the question screen starts with it next time.
    SideEffect {
        // SideEffect runs after each recomposition of the panel, so all three values are written
        // together, not only the one that changed. The slider's Float is truncated: 63.8 is stored
        // as 63.
        Prefs.putBoolean("setting_auto_next", autoAdvanceState.value)
        Prefs.putInt("setting_font_scale", fontScaleState.value.toInt())
        Prefs.putString("setting_theme", themeState.value)
    }
    // 86 percent of the dialog width works because the Dialog was opened without the platform
    // default width.
    Box(
        modifier = Modifier
            .fillMaxWidth(0.86f)
            .clip(RoundedCornerShape(16.dp))
            .background(panelColor)
    ) {
        Column(modifier = Modifier.padding(horizontal = 24.dp, vertical = 20.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("设置", modifier = Modifier.weight(1f), color = textColor, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // dismissState is the caller's show flag: clearing it closes the dialog.
                Text(
                    "×",
                    modifier = Modifier
                        .size(36.dp)
                        .clickable { dismissState.value = false },
                    color = accentColor,
                    fontSize = 24.sp,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(Modifier.height(18.dp))
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("答对自动跳转下一题", modifier = Modifier.weight(1f), color = textColor, fontSize = 15.sp)
                Switch(
                    checked = autoAdvanceState.value,
                    onCheckedChange = { autoAdvanceState.value = it },
                    colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = primary)
                )
            }
            Spacer(Modifier.height(12.dp))
            Text("字号调节", color = textColor, fontSize = 15.sp)
            Spacer(Modifier.height(4.dp))
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("A", color = accentColor, fontSize = 12.sp)
                // The slider edits the screen's fontScale state directly, so the question text
                // resizes while the slider is dragged.
                Slider(
                    value = fontScaleState.value,
                    onValueChange = { fontScaleState.value = it },
                    modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                    valueRange = MIN_FONT_SLIDER..MAX_FONT_SLIDER,
                    colors = SliderDefaults.colors(thumbColor = primary, activeTrackColor = primary)
                )
                Text("A", color = accentColor, fontSize = 18.sp)
            }
            Spacer(Modifier.height(12.dp))
            Text("主题选择", color = textColor, fontSize = 15.sp)
            Spacer(Modifier.height(10.dp))
            Row(modifier = Modifier.fillMaxWidth()) {
                // These value strings must match those tested for isEye and isNight in
                // QuestionScreen, or the chip would select a theme that renders as standard.
                ThemeChip("标准", "standard", themeState.value, { themeState.value = it }, Modifier.weight(1f))
                Spacer(Modifier.width(10.dp))
                ThemeChip("护眼", "eye", themeState.value, { themeState.value = it }, Modifier.weight(1f))
                Spacer(Modifier.width(10.dp))
                ThemeChip("夜间", "night", themeState.value, { themeState.value = it }, Modifier.weight(1f))
            }
        }
    }
}

/**
 * Together with the maximum below this sets the slider range 0 to 100, which the question text
 * divides by 100 to get its scale.
 */
private const val MIN_FONT_SLIDER = 0f

private const val MAX_FONT_SLIDER = 100f

@Composable
private fun ThemeChip(
    name: String, value: String, selected: String, onClick: (String) -> Unit, modifier: Modifier = Modifier
) {
    // Exactly one chip is selected when the stored theme is one of the three values; with any
    // other value none is.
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

private fun loadQuestions(practiceType: String, subjectType: Int, catType: String = "", catValue: String = ""): List<TopicForm> {
    // Chooses the list source by practice type. For "category", a chapter catType passes catValue
    // as the chapter, and a type catType parses it as an Int, where "x" becomes 0. Other catType
    // values, and unknown practice types, fall back to order practice; wrong and collect do not
    // use subjectType.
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

private fun modeOf(practiceType: String): PracticeMode {
    // wrong, collect and simulation are not listed, so they use ORDER and share stored answers
    // with order practice. random shares SPRINT, and daily shares CATEGORY.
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
    // -1 means no limit, because callers only trim when the limit is above 0. Types not listed,
    // such as random, wrong, collect, secrecy and simulation, are capped at 100.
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

private fun titleOf(practiceType: String): String {
    // Provides the title shown in the top bar. Unlisted types get the generic title from the else
    // branch.
    return when (practiceType) {
        "order" -> "顺序练习"; "daily" -> "每日10题"; "simulation" -> "模拟考试"
        "sprint" -> "冲刺练习"; "choice" -> "精选500题"; "high" -> "高频易错"
        "fallibility" -> "易错练习"; "secrecy" -> "考前密卷"
        "wrong" -> "错题练习"; "collect" -> "收藏练习"; "category" -> "分类练习"
        "random" -> "随机练习"; else -> "练习"
    }
}

/**
 * Groups the entry points used by the bottom sheet. They are imported by name at the top of the
 * file, so calls there need no qualifier.
 */
internal object QuestionScreenHelper {

    fun onPrevClick(
        currentIndex: MutableIntState,
        answerMode: MutableState<Boolean>,
        stateKey: String,
        selectedAnswer: MutableState<String>,
        showResult: MutableState<Boolean>,
        isCorrect: MutableState<Boolean>,
        correctCount: MutableIntState,
        wrongCount: MutableIntState,
        elapsedSeconds: MutableIntState,
        multiSelected: MutableState<MutableSet<String>>,
        practiceType: String,
        questions: MutableState<List<TopicForm>>,
        collected: MutableState<Boolean>
    ) {
        goToPrev(
            currentIndex,
            answerMode,
            stateKey,
            selectedAnswer,
            showResult,
            isCorrect,
            correctCount,
            wrongCount,
            elapsedSeconds,
            multiSelected,
            practiceType,
            questions,
            collected
        )
    }

    /**
     * Decides by targetValue, the state the sheet is moving to, so a tap during an expand
     * animation collapses the sheet back to its peek height.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    fun openSheet(scope: CoroutineScope, sheetScaffoldState: BottomSheetScaffoldState) {
        scope.launch {
            if (sheetScaffoldState.bottomSheetState.targetValue == SheetValue.Expanded) {
                sheetScaffoldState.bottomSheetState.partialExpand()
            } else {
                sheetScaffoldState.bottomSheetState.expand()
            }
        }
    }

    fun onNextClick(
        isLast: Boolean,
        context: Context,
        answerMode: MutableState<Boolean>,
        showResult: MutableState<Boolean>,
        navController: NavController,
        practiceType: String,
        subjectType: Int,
        stateKey: String,
        currentIndex: MutableIntState,
        selectedAnswer: MutableState<String>,
        isCorrect: MutableState<Boolean>,
        correctCount: MutableIntState,
        wrongCount: MutableIntState,
        elapsedSeconds: MutableIntState,
        progressType: String,
        questions: MutableState<List<TopicForm>>,
        multiSelected: MutableState<MutableSet<String>>,
        collected: MutableState<Boolean>
    ) {
        // In answer mode the next button needs a shown result. That means either a submission or a
        // stored answer restored by loadCurrentState; recall mode moves freely.
        if (answerMode.value && !showResult.value) {
            Toast.makeText(context, "请先答题", Toast.LENGTH_SHORT).show()
            return
        }

        goToNext(
            navController, practiceType, subjectType, answerMode, stateKey,
            currentIndex, selectedAnswer, showResult, isCorrect,
            correctCount, wrongCount, elapsedSeconds, progressType, questions,
            multiSelected, collected, isLast
        )
    }

    fun onClearRecords(
        subjectType: Int,
        practiceType: String,
        stateKey: String,
        progressType: String,
        context: Context,
        questions: MutableState<List<TopicForm>>,
        correctCount: MutableIntState,
        wrongCount: MutableIntState,
        currentIndex: MutableIntState,
        selectedAnswer: MutableState<String>,
        multiSelected: MutableState<MutableSet<String>>,
        showResult: MutableState<Boolean>,
        isCorrect: MutableState<Boolean>,
        collected: MutableState<Boolean>
    ) {
        // Starts like restartPractice, but keeps the current question list and does not reset
        // elapsedSeconds.
        val mode = modeOf(practiceType)
        TopicService.clearPracticeAnswers(subjectType, mode)
        // The count of states to clear comes from the list currently on screen.
        AnswerStateManager.clearAllQuestionStates(stateKey, topicsOf(questions).size)

        // Reset the saved progress to its defaults
        val practiceKey = AnswerStateManager.generatePracticeProgressKey(progressType, subjectType)
        // The key depends on both the progress type and the subject, so only this practice set's
        // progress is reset.
        AnswerStateManager.savePracticeProgress(
            practiceKey,
            PracticeProgress()
        )

        // The screen returns to the first question with zero counts.
        correctCount.intValue = 0
        wrongCount.intValue = 0
        currentIndex.intValue = 0
        selectedAnswer.value = ""
        multiSelected.value.clear()
        showResult.value = false

        // Clears each in-memory form's answer for this mode, so the grid and loadCurrentState see
        // them as unanswered without reloading.
        topicsOf(questions).forEach { topicForm -> topicForm.setAnswer(modeOf(practiceType), "") }
        // Writes a copy of the list back into the state holder after the in-place answer changes.
        setTopics(questions, topicsOf(questions).toList())

        // Runs after the forms were cleared, so the first question loads with no selection and no
        // result shown.
        loadCurrentState(
            practiceType, questions, currentIndex, selectedAnswer, showResult,
            isCorrect, collected
        )

        Toast.makeText(context, "做题记录已清空", Toast.LENGTH_SHORT).show()
    }

    fun LazyListScope.buildQuestionList(
        topics: MutableState<List<TopicForm>>,
        practiceType: String,
        gridBg: Color,
        hintTextColor: Color,
        stateKey: String,
        currentIndex: MutableIntState,
        correctCount: MutableIntState,
        wrongCount: MutableIntState,
        elapsedSeconds: MutableIntState,
        answerMode: MutableState<Boolean>,
        selectedAnswer: MutableState<String>,
        showResult: MutableState<Boolean>,
        isCorrect: MutableState<Boolean>,
        multiSelected: MutableState<MutableSet<String>>,
        collected: MutableState<Boolean>
    ) {
        // chunked(6) splits 20 questions into rows of 6, 6, 6 and 2. The short last row is padded
        // with spacers in QuestionScreenItemContent.
        val questionIndices = topicsOf(topics).indices.toList()
        val pagedQuestions = questionIndices.chunked(6)

        // One lazy item per row. Each row reads its indices from pagedQuestions by rowIndex.
        items(pagedQuestions.size) { rowIndex ->
            QuestionScreenItemContent(
                pagedQuestions, rowIndex, practiceType, gridBg, hintTextColor, stateKey, currentIndex, correctCount,
                wrongCount, elapsedSeconds, topics, answerMode, selectedAnswer, showResult, isCorrect,
                multiSelected, collected
            )
        }
    }

}

// Content of the question screen's scaffold: the top bar with back and settings
// buttons, the answer / recall tabs and the list holding the current question.
@Composable
internal fun QuestionScreenContent(
  innerPadding: PaddingValues,
  backgroundColor: Color,
  accentColor: Color,
  answerBoxColor: Color,
  cardColor: Color,
  currentIndex: MutableIntState,
  topicTypeName: String,
  currentTopic: TopicForm,
  primaryTextColor: Color,
  context: Context,
  secondaryTextColor: Color,
  options: List<Pair<String, String>>,
  isJudge: Boolean,
  standardAnswer: String,
  isMulti: Boolean,
  correctCount: MutableIntState,
  wrongCount: MutableIntState,
  practiceType: String,
  subjectType: Int,
  stateKey: String,
  elapsedSeconds: MutableIntState,
  progressType: String,
  scope: CoroutineScope,
  recordedCause: MutableState<String?>,
  subtitleColor: Color,
  controller: NavController,
  questions: MutableState<List<TopicForm>>,
  answerMode: MutableState<Boolean>,
  selectedAnswer: MutableState<String>,
  showResult: MutableState<Boolean>,
  isCorrect: MutableState<Boolean>,
  showSettings: MutableState<Boolean>,
  fontScale: MutableState<Float>,
  collected: MutableState<Boolean>,
  multiSelected: MutableState<MutableSet<String>>,
  autoNext: MutableState<Boolean>,
) {
  // Bottom padding from the scaffold keeps the content clear of the peeked sheet. The top relies
  // on statusBarsPadding in the header row.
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
      // The on-screen back button calls exitToResult directly, unlike system back, which goes
      // through onExitRequested. With a non-empty list it opens the result page even with zero
      // answers.
      Box(
        modifier = Modifier
          .size(38.dp)
          .clip(RoundedCornerShape(10.dp))
          .background(cardColor)
          .clickable { exitToResult(controller, practiceType, subjectType, questions, answerMode, stateKey, currentIndex, selectedAnswer, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds, progressType) },
        contentAlignment = Alignment.Center,
      ) {
        Text(text = "‹", color = primaryTextColor, fontSize = 26.sp, textAlign = TextAlign.Center)
      }
      Spacer(modifier = Modifier.width(10.dp))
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
        // Shows the one-based position and the list size: index 0 of 20 reads as 1 / 20.
        Text(text = "第 ${currentIndex.intValue + 1} / ${questions.value.size} 题", color = subtitleColor, fontSize = 12.sp)
      }
      Spacer(modifier = Modifier.width(10.dp))
      // Only opens the settings dialog. The changes happen inside QuestionSettingsPanel through
      // the shared holders.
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
    // A rounded track using the accent color with 3 dp inner padding. The active tab draws over it
    // with a gradient and a shadow.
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
      // Each tab pairs an answerMode value with its label. True is the answer tab and false is the
      // recall tab.
      listOf(Pair(true, "答题"), Pair(false, "背题")).forEach { tab ->
        val mode = tab.first
        val label = tab.second
        // Exactly one tab is active at any time, because answerMode is a single boolean matched
        // against each mode.
        val active = answerMode.value == mode
        // Switching tabs does not clear the selection. The card uses answerMode to choose between
        // showing the user's selection and marking the correct options.
        Box(
          modifier = Modifier
            .weight(1f)
            .height(36.dp)
            .clip(RoundedCornerShape(8.dp))
            .then(
              if (active) {
                Modifier.shadow(
                  6.dp,
                  RoundedCornerShape(8.dp),
                  ambientColor = Primary.copy(alpha = 0.35f),
                  spotColor = Primary.copy(alpha = 0.35f),
                )
              } else {
                Modifier
              }
            )
            .background(if (active) Brush.horizontalGradient(listOf(GradientStart, PrimaryDark)) else SolidColor(Color.Transparent))
            .clickable { answerMode.value = mode },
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
    // A single lazy item holds the whole card, so it scrolls as one unit when options and analysis
    // exceed the screen.
    LazyColumn(
      modifier = Modifier
        .weight(1f)
        .fillMaxWidth(),
      contentPadding = PaddingValues(horizontal = 20.dp, vertical = 0.dp),
    ) {
      item {
        // Arguments are positional. The card's strokeColor receives answerBoxColor, which is the
        // screen's divider color, and its analysisBackground receives accentColor, which is the
        // screen's border color.
        QuestionItemContent(
          answerBoxColor, cardColor, options, currentIndex, correctCount, wrongCount, practiceType, subjectType,
          stateKey, elapsedSeconds, progressType, scope, accentColor, currentTopic, primaryTextColor, topicTypeName,
          fontScale, context, collected, secondaryTextColor, isJudge, standardAnswer, isMulti, answerMode,
          selectedAnswer, showResult, multiSelected, questions, isCorrect, autoNext, subtitleColor, recordedCause,
        )
      }
    }
  }
}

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
    correctCountState: MutableIntState,
    wrongCountState: MutableIntState,
    practiceType: String,
    subjectType: Int,
    stateKey: String,
    elapsedSecondsState: MutableIntState,
    progressType: String,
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
    multiSelectedState: MutableState<MutableSet<String>>,
    questionsState: MutableState<List<TopicForm>>,
    isCorrectState: MutableState<Boolean>,
    autoNextState: MutableState<Boolean>,
    hintTextColor: Color,
    recordedCauseState: MutableState<String?>
) {
    // The card holds the number badge, type label, question text and optional image. Options,
    // submit and analysis follow outside it in the same lazy item.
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
                // Zero-padded to two digits: index 4 shows "05", and index 99 shows "100" since
                // padding never truncates.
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

        // The question text is 16 + scale / 10 sp with a line height of 24 + scale * 0.12 sp. A
        // scale of 0 gives 16/24, 50 gives 21/30 and 100 gives 26/36.
        Spacer(Modifier.height(14.dp))
        // Topic text grows with the user's text scale
        Text(text = form.decodedTopic(), fontSize = (16 + textScale(textScale) / 100f * 10).sp,
            lineHeight = (textScale(textScale) / 100f * 12 + 24).sp,
            color = textColor, fontWeight = FontWeight.Medium)
        val imgUrl = form.decodedTopicImg()
        // The image row only appears for a non-empty decoded URL. Coil loads it asynchronously
        // into a fixed 200 dp box, fitted without cropping.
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
        // Tapping toggles the collect status through the view model and shows a Toast with the
        // outcome.
        Row(verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.clip(RoundedCornerShape(6.dp))
                .clickable { toggleCollect(form, context, collectedState) }
                .padding(horizontal = 4.dp, vertical = 4.dp)) {
            // The icon and its tint both follow collectedState, which loadCurrentState and
            // toggleCollect keep in step with the form.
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
    // Night rows keep the night card surface, so the night text colour reads on them.
    val isNightRow = cardBackground == NightCardSurface
    // The option rows follow the order of options. Each style below is chosen by the first
    // matching branch of its when.
    options.forEach { (key, value) ->
        val isOptionCorrect = if (isJudge) {
            // For true/false, key A is compared against the answer as the first judge word and key
            // B as the second. Any other key is compared as it is.
            val judgeKey = if (key == "A") "对" else if (key == "B") "错" else key
            correct.contains(judgeKey)
        } else {
            correct.contains(key)
        }
        // In recall mode the correct options count as selected, so they are highlighted without
        // input. In answer mode a selection of "A,C" marks A and C.
        val isOptionSelected = if (!isAnswerMode(answerModeState)) isOptionCorrect else selectedAnswers(selectedAnswersState).split(",").contains(key)
        // Recall mode marks correct rows with the soft accent. In answer mode, once submitted,
        // rows fall back to the card surface; before that, selected rows get the soft accent.
        val rowResultBg = when {
            !isAnswerMode(answerModeState) && isOptionCorrect -> AccentSoft
            !isAnswerMode(answerModeState) -> if (isNightRow) cardBackground else ElevatedSurface
            isSubmitted(submittedState) -> if (isNightRow) cardBackground else CardSurface
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionSelected && !isOptionCorrect -> ErrorSoft
            isOptionSelected -> if (isNightRow) cardBackground else AccentSoft
            else -> if (isNightRow) cardBackground else ElevatedSurface
        }
        // After submitting, correct options get the primary outline and a wrongly chosen option
        // gets the error outline. Before that, any selected option gets the primary outline.
        val rowResultBorder = when {
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionCorrect -> Primary
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionSelected && !isOptionCorrect -> Error
            isOptionSelected -> Primary
            else -> CardBorder
        }
        // The key square turns primary for correct options when revealed and to the error color
        // for a wrongly chosen option. Otherwise it stays neutral.
        val keyBackground = when {
            !isAnswerMode(answerModeState) && isOptionCorrect -> Primary
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionCorrect -> Primary
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionSelected && !isOptionCorrect -> Error
            else -> CardBorder
        }
        val keyTextColor = when {
            !isAnswerMode(answerModeState) && isOptionCorrect -> OnPrimary
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionCorrect -> OnPrimary
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionSelected && !isOptionCorrect -> Color.White
            else -> TextSecondary
        }
        val valueTextColor = when {
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionCorrect -> Primary
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionSelected && !isOptionCorrect -> Error
            !isAnswerMode(answerModeState) && isOptionCorrect -> Primary
            else -> textColor
        }
        // The badge at the row end shows a tick for correct options when revealed and a cross for
        // a wrong selection after submitting. Otherwise there is none.
        val rowResultBadge = when {
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionCorrect -> R.drawable.ic_correct_badge
            isAnswerMode(answerModeState) && isSubmitted(submittedState) && isOptionSelected && !isOptionCorrect -> R.drawable.ic_wrong_badge
            !isAnswerMode(answerModeState) && isOptionCorrect -> R.drawable.ic_correct_badge
            else -> null
        }
        // Every row is clickable, but onOptionClicked ignores taps in recall mode and after the
        // result is shown.
        Row(verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)
                .clip(RoundedCornerShape(14.dp))
                .border(1.dp, rowResultBorder, RoundedCornerShape(14.dp))
                .background(rowResultBg)
                .clickable { onOptionClicked(multiSelect, key, answerModeState, submittedState, multiSelectedState, selectedAnswersState) }
                .padding(horizontal = 16.dp, vertical = 16.dp)) {
            Box(contentAlignment = Alignment.Center,
                modifier = Modifier.size(36.dp).clip(RoundedCornerShape(12.dp))
                    .background(keyBackground)) {
                Text(key, color = keyTextColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(value, color = valueTextColor, fontSize = 19.sp)
                // This label only appears under correct options after a submission in answer mode.
                // Recall mode relies on color and badge alone.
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
        // The selection drives both the shadow and the gradient. An empty selection leaves a flat
        // grey button that still accepts taps.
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
                    // Goes through submitIfAnswered, which returns early for an empty selection
                    // before submitAnswer runs.
                    submitIfAnswered(selectedAnswersState, practiceType, subjectType, scope, questionsState, questionIndex,
                        submittedState, isCorrectState, correctCountState, wrongCountState, stateKey, elapsedSecondsState,
                        progressType, autoNextState, answerModeState, multiSelectedState, collectedState)
                }) {
            Text("确认提交", color = OnPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
    }
    // Analysis is shown outside answer mode or after submitting
    if (!isAnswerMode(answerModeState) || (isSubmitted(submittedState) && isAnswerMode(answerModeState))) {
        Spacer(Modifier.height(20.dp))
        // The analysis block uses the analysisBackground color passed in by QuestionScreenContent.
        Column(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(analysisBackground)
                .padding(16.dp)
        ) {
            Text("题目解析", color = textColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            // The verdict line only appears in answer mode. Recall mode shows the answer and
            // analysis without judging.
            if (isAnswerMode(answerModeState)) {
                Text(if (isCorrect(isCorrectState)) "✓ 回答正确" else "✗ 回答错误",
                    color = if (isCorrect(isCorrectState)) Success else Error,
                    fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
            }
            // Shows the raw standard answer string, so a multiple-choice question reads with its
            // comma-joined keys, such as "A,C".
            Text("正确答案：" + correctAnswer, color = TextPrimary, fontSize = 15.sp)
            val analysis = form.analysis
            // The analysis line is omitted when the form carries no analysis text.
            if (analysis.isNotEmpty()) {
                Spacer(Modifier.height(6.dp))
                Text("解析：" + analysis, color = TextSecondary, fontSize = 14.sp, lineHeight = 22.sp)
            }
            // Error-cause picker after a wrong answer
            if (isAnswerMode(answerModeState) && isSubmitted(submittedState) && !isCorrect(isCorrectState)) {
                Spacer(Modifier.height(14.dp))
                Box(Modifier.fillMaxWidth().height(1.dp).background(strokeColor))
                Spacer(Modifier.height(12.dp))
                // The prompt switches to the recorded cause once one is chosen. recordedCause is
                // keyed on the current index, so moving to another question clears it.
                Text(
                    if (recordedCause(recordedCauseState) == null) "这道题错在哪？选一个原因"
                    else "已记录：" + recordedCause(recordedCauseState),
                    color = if (recordedCause(recordedCauseState) == null) secondaryTextColor else Success,
                    fontSize = 12.sp, fontWeight = FontWeight.Medium
                )
                Spacer(Modifier.height(8.dp))
                // Causes are laid out two per row. With an odd count the last row holds one box,
                // which fills the row through weight(1f).
                for (rowCauses in ErrorCauseStore.causes.chunked(2)) {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        for (cause in rowCauses) {
                            // Only the first recorded cause is highlighted, since recordError
                            // keeps the first one only.
                            val isSelected = recordedCause(recordedCauseState) == cause
                            Box(contentAlignment = Alignment.Center,
                                modifier = Modifier.weight(1f)
                                    .clip(RoundedCornerShape(9.dp))
                                    .background(if (isSelected) Primary else cardBackground)
                                    .border(1.dp, if (isSelected) Primary else strokeColor, RoundedCornerShape(9.dp))
                                    .clickable { recordError(cause, subjectType, form, recordedCauseState) }
                                    .padding(vertical = 9.dp)) {
                                Text(cause, color = if (isSelected) OnPrimary else secondaryTextColor,
                                    fontSize = 12.sp,
                                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal)
                            }
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                }
                // A hint shown beneath the picker in the hint text color.
                Text("错因只记在本机，用于本周错因分布，不影响分数。", color = hintTextColor, fontSize = 10.sp)
            }
        }
    }
    // Bottom spacing so the last content is not flush with the list end.
    Spacer(Modifier.height(24.dp))
}

@Composable
private fun ContinueDialogTitle() {
    Text("继续练习")
}

@Composable
private fun QuestionListTitle() {
    Text("题目列表")
}

/** One row of the question list dialog: tapping it jumps to that question and closes the list. */
private fun questionItemContent(
    indices: List<Int>,
    practiceType: String,
    stateKey: String,
    currentIndex: MutableIntState,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    elapsedSeconds: MutableIntState,
    questions: MutableState<List<TopicForm>>,
    answerMode: MutableState<Boolean>,
    selectedAnswer: MutableState<String>,
    showResult: MutableState<Boolean>,
    isCorrect: MutableState<Boolean>,
    multiSelected: MutableState<MutableSet<String>>,
    showQuestionList: MutableState<Boolean>,
    collected: MutableState<Boolean>,
    currentColor: Color
): @Composable LazyItemScope.(Int) -> Unit = { idx ->
    Text(
        "${idx + 1}. " + questions.value[idx].decodedTopic(),
        modifier = Modifier.fillMaxWidth()
            .background(if (idx == currentIndex.intValue) currentColor else Color.Transparent)
            .clickable(
                onClick = NextQuestionAction(
                    idx, answerMode, stateKey, currentIndex, selectedAnswer, showResult, isCorrect, correctCount,
                    wrongCount, elapsedSeconds, multiSelected, showQuestionList, practiceType, questions, collected
                )
            )
            .padding(horizontal = 4.dp, vertical = 8.dp),
        fontSize = 14.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}

// Accessors the parts above read and write the screen's state holders through.
private fun questionsOf(state: MutableState<List<TopicForm>>): List<TopicForm> = state.value
private fun topicsOf(state: MutableState<List<TopicForm>>): List<TopicForm> = state.value
/**
 * Replaces the held list, so later reads through questionsOf or topicsOf return the new value.
 */
private fun setTopics(state: MutableState<List<TopicForm>>, value: List<TopicForm>) { state.value = value }
private fun currentIndex(state: MutableIntState): Int = state.intValue
private fun selectedAnswers(state: MutableState<String>): String = state.value
private fun isAnswerMode(state: MutableState<Boolean>): Boolean = state.value
private fun isSubmitted(state: MutableState<Boolean>): Boolean = state.value
private fun isCorrect(state: MutableState<Boolean>): Boolean = state.value
private fun isCollected(state: MutableState<Boolean>): Boolean = state.value
private fun textScale(state: MutableState<Float>): Float = state.value
private fun recordedCause(state: MutableState<String?>): String? = state.value

/*
 * Draws one row of the question-number grid inside a lazy list. Each value in items[index] is an
 * index into questionsState, and the stored answer for the current practice mode sets the cell's
 * color. A tap passes that index and the shared quiz states to NextQuestionWithoutListAction, which makes
 * all the state changes; this composable only reads them. Rows that are shorter than six cells are
 * padded with spacers, so every cell keeps the same width.
 */



// One row of the question number grid; each cell shows whether it is current, answered right or wrong
@Suppress("MagicNumber", "LongParameterList")
@Composable
internal fun LazyItemScope.QuestionScreenItemContent(
    rows: List<List<Int>>,
    rowIndex: Int,
    practiceType: String,
    gridBg: Color,
    hintTextColor: Color,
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
    // rows[rowIndex] must exist, and each value in it must be a valid index into
    // questionsState.value, or the lookup below throws.
    val rowIndices = rows[rowIndex]
    // Fills the full width, and each of the six slots gets an equal weight.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
    ) {
        // rowIndices holds absolute question indices: with 20 questions, row 2 holds 12 to 17.
        for (idx in rowIndices) {
            // The lookup is by absolute index in the current list, so the grid reflects the list
            // held at this recomposition.
            val question = questionsState.value[idx]
            // Uses the same mode mapping as submitAnswer, so a cell turns green or red under the
            // mode its answer was stored with.
            val answer = question.getAnswer(modeOf(practiceType))
            // An empty answer counts as unanswered. Because && short-circuits, isCorrectAnswer is
            // only called when the answer is not empty.
            val answerValid = answer.isNotEmpty()
            val correct = answerValid && question.isCorrectAnswer(answer)
            // Compares against the live index, so moving questions moves the highlight on the next
            // recomposition.
            val isCurrent = idx == currentIndexState.intValue
            // The order matters. The current question is always primary, even if it has been
            // answered. Otherwise a correct answer is success, a wrong one is error, and an
            // unanswered cell falls back to gridBg.
            val cellColor = when {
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
                else -> hintTextColor
            }
            // weight(1f) with aspectRatio(1f) makes each of the six slots an equal square.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .aspectRatio(1f)
                    .padding(4.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(cellColor)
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
        repeat(6 - rowIndices.size) {
            // A row of 4 cells gets 6 - 4 = 2 spacers for the remaining weight, and a full row
            // gets none.
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}
