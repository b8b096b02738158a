package com.cynenix.adapp.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cynenix.adapp.data.model.TopicForm
import com.cynenix.adapp.service.ErrorCauseStore
import com.cynenix.adapp.viewmodel.SubjectViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Flips the favourite status of one question and mirrors the result into the UI state and the
 * form.
 */
private fun toggleCollect(
    form: TopicForm,
    context: Context,
    collectState: MutableState<Boolean>
) {
    val collected = SubjectViewModel.toggleCollectStatus(form.id)
    collectState.value = collected
    // Writes the result back as 1 or 0 so the loaded form matches the stored status without
    // reloading the list.
    form.collect = if (collected) 1 else 0
    Toast.makeText(context, if (collected) "收藏成功" else "取消收藏", Toast.LENGTH_SHORT).show()
}

// Multi-choice answers are stored as the sorted, comma-joined selection.
private fun onOptionClicked(
    multi: Boolean,
    key: String,
    practicingState: MutableState<Boolean>,
    lockedState: MutableState<Boolean>,
    selectedOptionsState: MutableState<MutableSet<String>>,
    answerTextState: MutableState<String>
) {
    // Clicks are ignored outside practice or once the current answer is locked, so a judged answer
    // cannot be changed.
    if (!practicingState.value || lockedState.value) return
    if (multi) {
        val selected = selectedOptionsState.value
        // A second click on a chosen option deselects it, so multi-choice picks toggle.
        if (selected.contains(key)) selected.remove(key) else selected.add(key)
        // Mutating the set in place does not reassign selectedOptionsState, so writing
        // answerTextState here is what publishes the change. Picking "C" then "A" stores "A,C";
        // deselecting every option leaves "".
        answerTextState.value = selectedOptionsState.value.sorted().joinToString(",")
    } else {
        // Single choice replaces the previous pick rather than toggling it.
        answerTextState.value = key
    }
}

private fun submitIfAnswered(
    answerTextState: MutableState<String>,
    topicId: String,
    index: Int,
    scope: CoroutineScope,
    submittingState: MutableState<Boolean>,
    correctCountState: MutableIntState,
    feedbackOkState: MutableState<Boolean>,
    selectedOptionsState: MutableState<MutableSet<String>>,
    wrongCountState: MutableIntState,
    totalCountState: MutableIntState,
    currentChapter: String,
    answeredIndexState: MutableIntState,
    subject: String,
    topicFormsState: MutableState<List<TopicForm>>,
    errorMessageState: MutableState<String?>,
    practicingState: MutableState<Boolean>,
    lockedState: MutableState<Boolean>
) {
    // An empty answer is never submitted. This includes a multi-choice question whose options were
    // all deselected.
    if (answerTextState.value.isEmpty()) return
    submitAnswer(
        topicId, index, scope, answerTextState, submittingState, correctCountState, feedbackOkState,
        selectedOptionsState, wrongCountState, totalCountState, currentChapter,
        answeredIndexState, subject, topicFormsState, errorMessageState, practicingState, lockedState
    )
}

private fun recordError(
    message: String,
    typeId: Int,
    form: TopicForm,
    errorMessageState: MutableState<String?>
) {
    // Only the first message is kept. Later errors are neither shown nor added to ErrorCauseStore
    // until the message state is cleared.
    if (errorMessageState.value != null) return
    errorMessageState.value = message
    ErrorCauseStore.add(typeId, form.topicChapter, message)
}

private fun dismissExitDialog(state: MutableState<Boolean>) { state.value = false }

@Composable
private fun ResumePrompt(resumeIndexState: MutableIntState) {
    // The resume index is zero-based. An index of 4 is shown as question 5.
    Text("检测到您上次练习到第${resumeIndexState.value + 1}题，是否继续上次的练习？")
}

@Composable
private fun ContinueButton(
    resumeIndexState: MutableIntState,
    topicId: String,
    index: Int,
    correctCountState: MutableIntState,
    wrongCountState: MutableIntState,
    totalCountState: MutableIntState,
    currentChapter: String,
    answeredIndexState: MutableIntState,
    topicFormsState: MutableState<List<TopicForm>>,
    feedbackVisibleState: MutableState<Boolean>,
    selectedOptionsState: MutableState<MutableSet<String>>,
    errorMessageState: MutableState<String?>,
    practicingState: MutableState<Boolean>,
    answerLockedState: MutableState<Boolean>
) {
    // The lambda passes the state holders themselves, so their values are read when the button is
    // clicked, not when it is remembered.
    val continueAction = remember(resumeIndexState, topicId, index, correctCountState, wrongCountState, totalCountState, currentChapter) {
        {
            continuePractice(
                topicId, index, answeredIndexState, topicFormsState, resumeIndexState,
                correctCountState, wrongCountState, totalCountState, feedbackVisibleState, currentChapter,
                selectedOptionsState, errorMessageState, practicingState, answerLockedState
            )
        }
    }
    TextButton(onClick = continueAction) {
        Text("继续上次")
    }
}

@Composable
private fun RestartButton(
    index: Int,
    topicId: String,
    currentChapter: String,
    currentSubject: String,
    currentMode: String,
    currentSource: String,
    correctCountState: MutableIntState,
    wrongCountState: MutableIntState,
    totalCountState: MutableIntState,
    answeredIndexState: MutableIntState,
    topicFormsState: MutableState<List<TopicForm>>,
    feedbackVisibleState: MutableState<Boolean>,
    selectedOptionsState: MutableState<MutableSet<String>>,
    errorMessageState: MutableState<String?>,
    practicingState: MutableState<Boolean>,
    answerLockedState: MutableState<Boolean>,
    collectedState: MutableState<Boolean>
) {
    val restartAction = remember(index, topicId, currentChapter, currentSubject, currentMode, currentSource, correctCountState, wrongCountState, totalCountState, answeredIndexState) {
        {
            restartPractice(
                index, topicId, currentChapter, currentSubject, currentMode, currentSource,
                topicFormsState, correctCountState, feedbackVisibleState, selectedOptionsState,
                errorMessageState, practicingState, wrongCountState, totalCountState,
                answeredIndexState, answerLockedState, collectedState
            )
        }
    }
    TextButton(onClick = restartAction) {
        Text("重新开始")
    }
}

private fun dismissPracticeDialog(state: MutableState<Boolean>) { state.value = false }

@Composable
private fun PracticeDismissButton(practiceDialogState: MutableState<Boolean>) {
    val dismiss = remember { { dismissPracticeDialog(practiceDialogState) } }
    TextButton(onClick = dismiss) {
        Text("关闭")
    }
}

@Composable
private fun QuestionList(
    topicId: String,
    currentChapter: String,
    correctCountState: MutableIntState,
    wrongCountState: MutableIntState,
    totalCountState: MutableIntState,
    answeredIndexState: MutableIntState,
    accentColor: Long,
    topicFormsState: MutableState<List<TopicForm>>,
    feedbackVisibleState: MutableState<Boolean>,
    selectedOptionsState: MutableState<MutableSet<String>>,
    errorMessageState: MutableState<String?>,
    practicingState: MutableState<Boolean>,
    answerLockedState: MutableState<Boolean>,
    collectedState: MutableState<Boolean>,
    practiceDialogState: MutableState<Boolean>
) {
    LazyColumn(modifier = Modifier.height(400.dp)) {
        // Items are positions in the current form list, rebuilt on each composition. Each item
        // reads its form from topicFormsState by that position.
        val questionIndices = topicFormsState.value.indices.toList()
        items(
            questionIndices,
            itemContent = questionItemContent(
                questionIndices, topicId, currentChapter, correctCountState, wrongCountState,
                totalCountState, answeredIndexState, topicFormsState, feedbackVisibleState,
                selectedOptionsState, errorMessageState, practicingState, answerLockedState,
                collectedState, practiceDialogState, accentColor
            )
        )
    }
}

private fun dismissConfirmDialog(state: MutableState<Boolean>) { state.value = false }
