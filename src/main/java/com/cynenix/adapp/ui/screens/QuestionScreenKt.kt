package com.cynenix.adapp.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.cynenix.adapp.data.model.TopicForm
import com.cynenix.adapp.service.AnswerStateManager
import com.cynenix.adapp.service.PracticeProgress
import com.cynenix.adapp.service.TopicService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal object QuestionScreenHelper {

    /**
     * This delegates straight to goToPrev with the same state objects.
     */
    fun onPrevClick(
        currentIndexState: MutableIntState,
        isAnsweredState: MutableState<Boolean>,
        practiceType: String,
        inputTextState: MutableState<String>,
        isCorrectState: MutableState<Boolean>,
        showExplanationState: MutableState<Boolean>,
        pageIndexState: MutableIntState,
        scoreState: MutableIntState,
        totalQuestionsState: MutableIntState,
        selectedOptionsState: MutableState<Set<String>>,
        subjectType: String,
        showBadgeState: MutableState<Boolean>,
        explanationExpandedState: MutableState<Boolean>
    ) {
        goToPrev(
            currentIndexState,
            isAnsweredState,
            practiceType,
            inputTextState,
            isCorrectState,
            showExplanationState,
            pageIndexState,
            scoreState,
            totalQuestionsState,
            selectedOptionsState,
            subjectType,
            showBadgeState,
            explanationExpandedState
        )
    }

    @OptIn(ExperimentalMaterial3Api::class)
    fun openSheet(scope: CoroutineScope, sheetScaffoldState: BottomSheetScaffoldState) {
        // expand() and partialExpand() suspend until the animation ends, so they run in the
        // caller's scope and stop if that scope is cancelled.
        scope.launch {
            // targetValue is where the sheet is heading, so a tap while it is still animating
            // toward Expanded collapses it instead of expanding it again.
            if (sheetScaffoldState.bottomSheetState.targetValue == SheetValue.Expanded) {
                sheetScaffoldState.bottomSheetState.partialExpand()
            } else {
                sheetScaffoldState.bottomSheetState.expand()
            }
        }
    }

    fun onNextClick(
        answerRequired: Boolean,
        context: Context,
        answerRequiredState: MutableState<Boolean>,
        isAnsweredState: MutableState<Boolean>,
        navController: NavController,
        practiceType: String,
        totalQuestions: Int,
        subjectType: String,
        currentIndexState: MutableIntState,
        showExplanationState: MutableState<Boolean>,
        isFavoriteState: MutableState<Boolean>,
        pageIndexState: MutableIntState,
        scoreState: MutableIntState,
        totalQuestionsState: MutableIntState,
        inputText: String,
        selectedOptionsState: MutableState<Set<String>>,
        showBadgeState: MutableState<Boolean>,
        explanationExpandedState: MutableState<Boolean>
    ) {
        // Moving forward is blocked only when an answer is required and none is given yet. The
        // toast is the only effect, and no state changes.
        if (isAnswerRequired(answerRequiredState) && !isAnswered(isAnsweredState)) {
            Toast.makeText(context, "请先答题", Toast.LENGTH_SHORT).show()
            return
        }

        goToNext(
            navController, practiceType, totalQuestions, answerRequiredState, subjectType,
            currentIndexState, showExplanationState, isAnsweredState, isFavoriteState,
            pageIndexState, scoreState, totalQuestionsState, inputText, selectedOptionsState,
            showBadgeState, explanationExpandedState, answerRequired
        )
    }

    fun onClearRecords(
        totalQuestions: Int,
        practiceType: String,
        subjectType: String,
        userId: String,
        context: Context,
        currentTopicsState: MutableState<List<TopicForm>>,
        currentIndexState: MutableIntState,
        pageIndexState: MutableIntState,
        scoreState: MutableIntState,
        inputTextState: MutableState<String>,
        selectedOptionsState: MutableState<Set<String>>,
        isAnsweredState: MutableState<Boolean>,
        isCorrectState: MutableState<Boolean>,
        showExplanationState: MutableState<Boolean>
    ) {
        val mode = modeOf(practiceType)
        // Stored answers are cleared for the current mode, and per-question states are cleared for
        // as many questions as are currently loaded.
        TopicService.clearPracticeAnswers(totalQuestions, mode)
        AnswerStateManager.clearAllQuestionStates(subjectType, topicsOf(currentTopicsState).size)

        // Reset the saved progress to its defaults
        val practiceKey = AnswerStateManager.generatePracticeProgressKey(userId, totalQuestions)
        // The key depends on both the user and the question count, so only this practice set's
        // progress is reset.
        AnswerStateManager.savePracticeProgress(
            practiceKey,
            PracticeProgress()
        )

        // The screen returns to the first question and first page with a zero score.
        setCurrentIndex(currentIndexState, 0)
        setPageIndex(pageIndexState, 0)
        setScore(scoreState, 0)
        setInputText(inputTextState, "")
        selectedOptionsOf(selectedOptionsState).clear()
        setAnswered(isAnsweredState, false)

        topicsOf(currentTopicsState).forEach { topicForm -> topicForm.setAnswer(modeOf(practiceType), "") }
        // The answers were changed in place on the same TopicForm objects, so a new list copy is
        // written back into the state.
        setTopics(currentTopicsState, topicsOf(currentTopicsState).toList())

        // This must run after the answers and indices are cleared, so that it reads an empty
        // answer and score for the first question.
        loadCurrentState(
            practiceType, currentTopicsState, scoreState, inputTextState, isAnsweredState,
            isCorrectState, showExplanationState
        )

        Toast.makeText(context, "做题记录已清空", Toast.LENGTH_SHORT).show()
    }

    fun LazyListScope.buildQuestionList(
        topics: MutableState<List<TopicForm>>,
        practiceType: String,
        totalQuestions: Long,
        chapterId: Long,
        subjectType: String,
        currentIndex: MutableIntState,
        pageIndex: MutableIntState,
        score: MutableIntState,
        totalQuestionsState: MutableIntState,
        inputText: MutableState<String>,
        selectedOptions: MutableState<Set<String>>,
        isAnswered: MutableState<Boolean>,
        isCorrect: MutableState<Boolean>,
        showExplanation: MutableState<Boolean>,
        isFavorite: MutableState<Boolean>
    ) {
        val questionIndices = topicsOf(topics).indices.toList()
        // Six questions per page. For example, 14 questions give pages [0–5], [6–11] and [12, 13].
        // The last page may be short, and no topics give no pages.
        val pagedQuestions = questionIndices.chunked(6)

        items(pagedQuestions) { rowIndices ->
            PagerPage(
                practiceType = practiceType,
                totalQuestions = totalQuestions,
                chapterId = chapterId,
                subjectType = subjectType,
                currentIndex = currentIndex.value,
                score = score.value,
                totalQuestionsState = totalQuestionsState,
                inputText = inputText,
                selectedOptions = selectedOptions,
                isAnswered = isAnswered,
                isCorrect = isCorrect,
                showExplanation = showExplanation,
                isFavorite = isFavorite,
                topics = topics.value,
                questionIndices = rowIndices,
            )
        }
    }

}
