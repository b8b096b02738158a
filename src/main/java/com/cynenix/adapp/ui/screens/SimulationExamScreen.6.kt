/*
 * Thin top-level helpers that route the screen's state writes, callback calls and composable calls
 * through named functions. Each setter assigns straight into a Compose state holder, so the write
 * is visible to any composable that reads that holder. The restart functions pass their arguments
 * unchanged and in the same order to the screen and dialog composables.
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.cynenix.adapp.data.model.TopicForm

// This file is an excerpt of the simulation exam screen's top-level functions. It holds
// small helpers that read and write the screen's state holders, invoke its callbacks and
// re-run its composable screens and dialogs, which are declared in other parts.

private fun readExamResultValue(state: MutableIntState): Int {
    // Reading intValue during composition subscribes the caller to later writes to this holder.
    return state.intValue
}

/**
 * Runs the callback at once on the caller's thread, and any exception reaches the caller.
 */
fun invokeAction(action: () -> Unit) {
    action()
}

private fun setScreenTopics(state: MutableState<List<TopicForm>>, list: List<TopicForm>) {
    // The whole list is swapped in, so callers must pass a new list; changing the old list in
    // place would not notify readers.
    state.value = list
}

private fun setScreenIndex(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun setScreenAnswer(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setScreenOptions(state: MutableState<Set<String>>, set: Set<String>) {
    state.value = set
}

private fun setScreenAnswers(state: MutableState<Map<Int, String>>, map: Map<Int, String>) {
    // Like the list and set setters, this replaces the whole map keyed by Int.
    state.value = map
}

private fun setScreenCount(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun setScreenTopic(state: MutableState<TopicForm>, form: TopicForm) {
    state.value = form
}

private fun setScreenText(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setScreenValue(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun setWrongStudyValue(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun setExamResultValue(state: MutableIntState, i: Int) {
    state.intValue = i
}

// Re-runs the intro screen with the same arguments when its scope is recomposed.
@Composable
internal fun restartExamIntroScreen(s: String, function: () -> Unit, function1: () -> Unit) {
    ExamIntroScreen(s, function, function1)
}

@Composable
internal fun restartExamResultDialog(i: Int, z: Boolean, s: String, function: () -> Unit) {
    ExamResultDialog(i, z, s, function)
}

@Composable
internal fun restartSimulationExamScreen(controller: NavController, i: Int) {
    SimulationExamScreen(controller, i)
}

@Composable
internal fun restartSimulationExamScreenEarly(controller: NavController, i: Int) {
    // Early, Late and the plain restart all make the same call with the same arguments.
    SimulationExamScreen(controller, i)
}

@Composable
internal fun restartSimulationExamScreenLate(controller: NavController, i: Int) {
    SimulationExamScreen(controller, i)
}

@Composable
internal fun restartSubmitConfirmDialog(
    i: Int,
    i1: Int,
    i2: Int,
    i3: Int,
    function: () -> Unit,
    function1: () -> Unit
) {
    // The four Int values go through by position, so callers must keep them in
    // SubmitConfirmDialog's parameter order.
    SubmitConfirmDialog(i, i1, i2, i3, function, function1)
}

@Composable
internal fun restartWrongStudyDialog(form: TopicForm, s: String, function: () -> Unit) {
    WrongStudyDialog(form, s, function)
}
