package com.cynenix.adapp.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.cynenix.adapp.data.model.TopicForm
import com.cynenix.adapp.service.AnswerStateManager
import com.cynenix.adapp.service.PracticeProgress
import com.cynenix.adapp.service.TopicService
import com.cynenix.adapp.util.EventBus
import com.cynenix.adapp.viewmodel.SubjectViewModel

/**
 * Resets stored answers, per-question states and saved progress, then reloads a fresh question set
 * and puts every screen state back to its start.
 */
private fun restartPractice(
    subjectType: Int,
    practiceType: String,
    subjectId: String,
    keyPrefix: String,
    catType: String,
    catValue: String,
    questions: MutableState<List<TopicForm>>,
    indexState: MutableIntState,
    answer: MutableState<String>,
    selected: MutableState<MutableSet<String>>,
    locked: MutableState<Boolean>,
    showExplain: MutableState<Boolean>,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    totalTime: MutableIntState,
    done: MutableState<Boolean>,
    restored: MutableState<Boolean>
) {
    val mode = modeOf(practiceType)
    TopicService.clearPracticeAnswers(subjectType, mode)
    // 清除题目答题状态(跟随清除)
    AnswerStateManager.clearAllQuestionStates(subjectId, questionsOf(questions).size)
    val key = AnswerStateManager.generatePracticeProgressKey(keyPrefix, subjectType)
    AnswerStateManager.savePracticeProgress(key, PracticeProgress())
    val reloaded = loadQuestions(practiceType, subjectType, catType, catValue)
    val limit = questionLimitFor(practiceType)
    // A positive limit caps the set with a random pick: 100 loaded with a limit of 50 gives 50
    // shuffled questions. A limit of 0 or less keeps all.
    setQuestions(questions, if (limit > 0 && reloaded.size > limit) reloaded.shuffled().take(limit) else reloaded)
    // Runs after setQuestions so the view model receives the new list.
    SubjectViewModel.setCurrentPracticeQuestions(questionsOf(questions))
    setIndex(indexState, 0)
    setAnswer(answer,"")
    selectedSet(selected).clear()
    setLocked(locked,false)
    setShowExplain(showExplain,false)
    setCorrectCount(correctCount, 0)
    setWrongCount(wrongCount, 0)
    setTotalTime(totalTime, 0)
    setDone(done,false)
    loadCurrentState(practiceType, questions, indexState, answer, locked, showExplain, restored)
}

private fun continuePractice(
    keyPrefix: String,
    subjectType: Int,
    savedIndex: MutableIntState,
    questions: MutableState<List<TopicForm>>,
    indexState: MutableIntState,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    totalTime: MutableIntState,
    done: MutableState<Boolean>,
    subjectId: String,
    answer: MutableState<String>,
    locked: MutableState<Boolean>,
    showExplain: MutableState<Boolean>,
    restored: MutableState<Boolean>
) {
    // 从保存的索引开始
    val safeIndex = savedIndex.intValue
    // Clamps the saved index to the list bounds. This needs at least one question, since
    // coerceIn(0, -1) throws.
    setIndex(indexState, safeIndex.coerceIn(0, questionsOf(questions).size - 1))

    // 加载进度
    val key = AnswerStateManager.generatePracticeProgressKey(keyPrefix, subjectType)
    val progress = AnswerStateManager.loadPracticeProgress(key)
    // With no saved progress, the counters keep their current values.
    if (progress != null) {
        setCorrectCount(correctCount, progress.correctCount)
        setWrongCount(wrongCount, progress.wrongCount)
        setTotalTime(totalTime, progress.totalTimeSpent.toInt())
    }

    setDone(done,false)
    loadCurrentState(subjectId, questions, indexState, answer, locked, showExplain, restored)
}

fun readInt(state: MutableIntState): Int = state.intValue

internal fun registerPracticeListeners(
    questions: MutableState<List<TopicForm>>,
    answered: MutableState<Boolean>,
    subjectId: String,
    indexState: MutableIntState,
    answer: MutableState<String>,
    locked: MutableState<Boolean>,
    showExplain: MutableState<Boolean>,
    correctCount: MutableIntState,
    wrongCount: MutableIntState,
    totalTime: MutableIntState,
    selected: MutableState<MutableSet<String>>,
    practiceType: String,
    restored: MutableState<Boolean>,
    subjectType: Int,
    keyPrefix: String,
    catType: String,
    catValue: String,
    done: MutableState<Boolean>,
    pendingIndex: MutableIntState,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    val onJump = { data: Any? ->
        val idx = data as? Int
        if (idx != null && questionsOf(questions).isNotEmpty() && idx in questionsOf(questions).indices) {
            // 跳转到指定题目
            if (isAnswered(answered)) {
                // Saves before the index changes, because the save reads the current index.
                saveCurrentState(subjectId, indexState, answer, locked, showExplain, correctCount, wrongCount, totalTime)
            }
            setIndex(indexState, idx)
            setAnswer(answer,"")
            selectedSet(selected).clear()
            setLocked(locked,false)
            loadCurrentState(practiceType, questions, indexState, answer, locked, showExplain, restored)
        }
    }
    val onRestart = { _: Any? ->
        restartPractice(subjectType, practiceType, subjectId, keyPrefix, catType, catValue, questions, indexState, answer, selected, locked, showExplain, correctCount, wrongCount, totalTime, done, restored)
    }
    // The same lambda instances are passed to off on dispose, so only these handlers are removed.
    EventBus.on("jump_to_question", onJump)
    EventBus.on("restart_practice", onRestart)
    return scope.onDispose {
        EventBus.off("jump_to_question", onJump)
        EventBus.off("restart_practice", onRestart)
    }
}

fun popBackStackAction(controller: NavController) {
    controller.popBackStack()
}
