package com.cynenix.adapp.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.cynenix.adapp.data.model.TopicForm
import com.cynenix.adapp.service.AnswerState
import com.cynenix.adapp.service.AnswerStateManager
import com.cynenix.adapp.service.PracticeProgress
import com.cynenix.adapp.service.PracticeProgressStats
import com.cynenix.adapp.service.StudyRecordService
import com.cynenix.adapp.service.TopicService
import com.cynenix.adapp.util.EventBus
import com.cynenix.adapp.viewmodel.SubjectViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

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
    if (questions.value.isEmpty()) return
    // Only an empty list is guarded here. The index must already be within the list's range.
    val form = questions.value[currentIndex.intValue]
    val answer = form.getAnswer(modeOf(practiceType))
    // An empty saved answer means unanswered, so the result is hidden.
    if (answer.isNotEmpty()) {
        selectedAnswer.value = answer
        showResult.value = true
        isCorrect.value = form.isCorrectAnswer(answer)
    } else {
        selectedAnswer.value = ""
        showResult.value = false
    }
    // Only the value 1 counts as collected. Any other value clears the flag.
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
            elapsedSeconds.intValue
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
    questions: MutableState<List<TopicForm>>
) {
    val progressKey = AnswerStateManager.generatePracticeProgressKey(progressType, subjectType)
    // This counts submissions, not distinct questions. Correct and wrong counts grow on every
    // submit, including repeats of the same question.
    val answeredCount = correctCount.intValue + wrongCount.intValue
    val stats = PracticeProgressStats(
        questions.value.size,
        answeredCount,
        correctCount.intValue,
        wrongCount.intValue,
        if (answeredCount > 0) correctCount.intValue * 100 / answeredCount else 0
    )
    AnswerStateManager.savePracticeProgress(
        progressKey,
        PracticeProgress(
            correctCount = correctCount.intValue,
            wrongCount = wrongCount.intValue,
            stats = stats
        )
    )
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
    // Without a selection, submitting does nothing.
    if (selectedAnswer.value.isEmpty()) return
    if (questions.value.isEmpty()) return
    val form = questions.value[currentIndex.intValue]
    val correct = form.isCorrectAnswer(selectedAnswer.value)
    val alreadyShown = showResult.value
    isCorrect.value = correct
    showResult.value = true
    if (correct) {
        correctCount.intValue = correctCount.intValue + 1
    } else {
        wrongCount.intValue = wrongCount.intValue + 1
    }
    TopicService.submitAnswer(form.id, modeOf(practiceType), selectedAnswer.value)
    // 同一题重复提交不重复计入学习记录
    if (!alreadyShown) {
        StudyRecordService.recordAnswer(correct)
    }
    // Storing the answer on the form lets loadCurrentState restore it when the user comes back to
    // this question.
    form.setAnswer(modeOf(practiceType), selectedAnswer.value)
    // Secrecy practice also keeps its own per-subject stats.
    if (practiceType == "secrecy") {
        SubjectViewModel.updateSecrecyStats(subjectType, form.id, selectedAnswer.value, correct)
    }
    saveCurrentState(stateKey, currentIndex, selectedAnswer, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds)
    saveProgress(progressType, subjectType, practiceType, correctCount, wrongCount, questions)
    // 答对且开启自动下一题时，稍后跳到下一题
    if (correct && autoNext.value && currentIndex.intValue < questions.value.size - 1) {
        // The index is read again when the delay ends, not captured at submit time. If it changed
        // during the 500 ms, the jump starts from the new position.
        scope.launch {
            delay(500L)
            if (answerMode.value) {
                saveCurrentState(stateKey, currentIndex, selectedAnswer, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds)
            }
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
    // With no questions there is nothing to save or report.
    if (questions.value.isEmpty()) {
        navController.popBackStack()
        return
    }
    if (answerMode.value) {
        saveCurrentState(stateKey, currentIndex, selectedAnswer, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds)
    }
    saveProgress(progressType, subjectType, practiceType, correctCount, wrongCount, questions)
    // The result route carries total, correct, wrong and elapsed seconds as path segments, in that
    // order.
    navController.navigate(
        "practice_result/$practiceType/$subjectType/${questions.value.size}/${correctCount.intValue}/${wrongCount.intValue}/${elapsedSeconds.intValue}"
    ) {
        // Removes the question screen from the back stack, so going back from the result page does
        // not reopen it.
        popUpTo("question") { inclusive = true }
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
    // With no submissions, leave without saving progress or showing results.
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
    // Saved before the index moves, so the stored state still describes the question being left.
    if (answerMode.value) {
        saveCurrentState(stateKey, currentIndex, selectedAnswer, showResult, isCorrect, correctCount, wrongCount, elapsedSeconds)
    }
    // On the last question outside answer mode, neither branch runs and the call does nothing.
    if (isLast && answerMode.value) {
        saveProgress(progressType, subjectType, practiceType, correctCount, wrongCount, questions)
        navController.navigate(
            "practice_result/$practiceType/$subjectType/${questions.value.size}/${correctCount.intValue}/${wrongCount.intValue}/${elapsedSeconds.intValue}"
        ) {
            popUpTo("question") { inclusive = true }
        }
        return
    }
    if (!isLast) {
        currentIndex.intValue = currentIndex.intValue + 1
        // The single answer and the multi-selection are reset before loading. Loading restores
        // only the single answer, so the multi-selection stays empty.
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
    // On the first question there is nothing earlier, so nothing is saved or changed.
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
