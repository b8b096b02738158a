/*
 * UI tests of the question screen, run through MainActivity's theory tab with subject 1's bank.
 * Each test calls `launch`, which writes the preferences, clears answers, wrong marks and
 * collections, and starts the activity. The tests then drive the screen by visible text. `current`
 * finds which known topic is on screen, and `keys`, `rightKeys` and `answer` pick and tap options
 * for a right or wrong submission. Together the tests cover the verdict and explanation,
 * multi-choice judging, favourites, resuming with the elapsed time, dismissing or restarting from
 * the continue dialog, the kept night theme, final totals, the progress page and chapter lists.
 */
package com.cynenix.adapp

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso.pressBack
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cynenix.adapp.data.model.PracticeMode
import com.cynenix.adapp.data.model.TopicForm
import com.cynenix.adapp.service.TopicService
import com.cynenix.adapp.viewmodel.SubjectViewModel
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The question screen's jobs, from the theory tab of MainActivity (subject 1's bank). */
@RunWith(AndroidJUnit4::class)
class QuestionScreenTest {
    /**
     * The rule starts with no activity, so each test can write preferences and clear the bank
     * before launching one.
     */
    @get:Rule val rule = createEmptyComposeRule()

    private fun has(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun tap(text: String) {
        // The wait after the click lets the next `has` check see the screen the tap led to.
        rule.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
        rule.waitForIdle()
    }

    /** The bank's database outlives each test's app in this process: every test starts from a clean one. */
    private fun resetBank() {
        // Clears stored answers in every practice mode before the wrong marks and collections.
        PracticeMode.entries.forEach { TopicService.clearAnswers(it) }
        TopicService.topicDao.clearWrongMarks()
        // The collected list is read once, and each entry is toggled off, which leaves no
        // favourites.
        SubjectViewModel.getAllCollectedTopics().forEach { SubjectViewModel.toggleCollectStatus(it.id) }
    }

    /** Starts on the theory tab with the privacy notice agreed. */
    private fun launch() {
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("anxin_prefs", Context.MODE_PRIVATE)
            .edit().putBoolean("privacy_agreed", true).putInt("home_tab", 3).commit()
        resetBank()
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(5_000) { has("每日一题") }
    }

    private fun openDaily(): List<TopicForm> {
        tap("每日一题")
        // A fresh daily set shows the submit button. Any saved progress shows the continue dialog
        // instead.
        rule.waitUntil(5_000) { has("确认提交") || has("继续上次") }
        return SubjectViewModel.getDailyTopics(1)
    }

    /**
     * Throws NoSuchElementException when none of the given topics' text is on screen.
     */
    private fun current(qs: List<TopicForm>) = qs.first { has(it.decodedTopic()) }
    private fun keys(t: TopicForm) = (if (t.topicType == 1) t.judgeOptions() else t.decodedOptions()).map { it.first }
    /**
     * For judge questions, the right key is the one the topic judges correct. For other types, it
     * is every key whose letter is in the standard answer: "ABC" with keys A to D gives A, B and
     * C.
     */
    private fun rightKeys(t: TopicForm) = keys(t).filter { if (t.topicType == 1) t.isCorrectAnswer(it) else it in t.standardAnswer }
    private fun answer(t: TopicForm, right: Boolean) {
        // Takes the first key outside the right set. When every key is right, for example "ABCD"
        // over A to D, it takes the right keys without the first (B, C, D), an incomplete set that
        // is judged wrong.
        val wrong = keys(t).filter { it !in rightKeys(t) }.take(1).ifEmpty { rightKeys(t).drop(1) }
        (if (right) rightKeys(t) else wrong).forEach(::tap)
        tap("确认提交")
    }

    @Test
    fun aRightAndAWrongAnswerShowTheVerdictTheExplanationAndTheCounts() {
        launch()
        val qs = openDaily()
        val first = current(qs)
        answer(first, right = true)
        rule.onNodeWithText("✓ 回答正确").assertExists()
        rule.onNodeWithText("解析：" + first.analysis).assertExists()
        tap("下一题")
        answer(current(qs), right = false)
        rule.onNodeWithText("✗ 回答错误").assertExists()
        tap("审题失误")
        rule.onNodeWithText("已记录：审题失误").assertExists()
        // The right and the wrong count beside the badges both read 1.
        rule.onAllNodes(hasText("1") and hasAnySibling(hasContentDescription("正确"))).assertCountEquals(2)
        // The position still reads the second question, because the test did not go on after
        // answering it.
        rule.onNodeWithText("2/10").assertExists()
    }

    @Test
    fun aMultiChoiceAnswerIsRightOnlyWithTheFullSet() {
        launch()
        // Two collected multi-choice questions: 13 wants A,B,C,D and 21 wants A,B,C.
        SubjectViewModel.toggleCollectStatus(13)
        SubjectViewModel.toggleCollectStatus(21)
        // This tap path reaches the collected-questions practice.
        tap("我的收藏")
        tap("收藏夹")
        tap("收藏题数")
        rule.waitUntil(5_000) { has("确认提交") }
        // Both questions get the same taps, A, B and C, so only question 21 (A, B, C) is right and
        // question 13 (A, B, C, D) is wrong.
        repeat(2) {
            val t = current(SubjectViewModel.getAllCollectedTopics())
            listOf("A", "B", "C").forEach(::tap)
            tap("确认提交")
            rule.onNodeWithText(if (t.id == 21L) "✓ 回答正确" else "✗ 回答错误").assertExists()
            // Goes on only after the first of the two questions.
            if (it == 0) tap("下一题")
        }
    }

    @Test
    fun aCollectedQuestionShowsInTheFavourites() {
        launch()
        val t = current(openDaily())
        // The screen's collect button adds the question shown.
        tap("收藏")
        pressBack()
        // After going back, the home screen reports one collected question.
        rule.onNodeWithText("1 道已收藏").assertExists()
        tap("我的收藏")
        tap("收藏夹")
        tap("收藏题数")
        rule.waitUntil(5_000) { has(t.decodedTopic()) }
    }

    /** The practice time on the result page, in seconds. */
    private fun resultSeconds(): Int {
        rule.waitUntil(5_000) { has("本次答题结果") }
        // Minutes have any number of digits and seconds exactly two. For example, "1:10" gives 1 ×
        // 60 + 10 = 70.
        val time = Regex("(\\d+):(\\d\\d)")
        // `single` requires exactly one node on the page, holding one text that matches m:ss.
        val text = rule.onAllNodes(SemanticsMatcher("m:ss") { n -> n.config.getOrNull(SemanticsProperties.Text)
            ?.any { time.matches(it.text) } == true }).fetchSemanticsNodes().single().config[SemanticsProperties.Text].single().text
        return time.matchEntire(text)!!.destructured.let { (m, s) -> m.toInt() * 60 + s.toInt() }
    }

    @Test
    fun leavingMidwayAndReopeningContinuesAtThatQuestionWithTheTimeSoFar() {
        launch()
        val qs = openDaily()
        answer(current(qs), right = true)
        tap("下一题")
        val second = current(qs)
        // Moving the compose test clock 70 seconds forward advances the screen's timer without
        // real waiting.
        rule.mainClock.advanceTimeBy(70_000)
        pressBack()
        // Back from the second question leads to the result page, whose time must already be at
        // least 70 seconds.
        val before = resultSeconds()
        pressBack()
        openDaily()
        // The dialog names question 2, where the practice was left.
        rule.onNodeWithText("检测到您上次练习到第2题，是否继续上次的练习？").assertExists()
        tap("继续上次")
        rule.onNodeWithText(second.decodedTopic()).assertExists()
        pressBack()
        // After resuming, the second result time must be no lower than the first, so the time so
        // far was kept.
        assertTrue(before >= 70 && resultSeconds() >= before)
    }

    /** Answers the first daily question, leaves at the second through the result page and reopens. */
    private fun answerTheFirstLeaveAndReopen(right: Boolean): TopicForm {
        launch()
        val first = current(openDaily())
        answer(first, right)
        tap("下一题")
        // Back from the second question leads to the result page, and the next back leads home.
        // Reopening then shows the continue dialog.
        pressBack()
        rule.waitUntil(5_000) { has("本次答题结果") }
        pressBack()
        openDaily()
        return first
    }

    @Test
    fun dismissingTheContinueDialogShowsTheFirstQuestionAsAnswered() {
        val first = answerTheFirstLeaveAndReopen(right = true)
        rule.waitUntil(5_000) { has("继续上次") }
        // Back dismisses the dialog without choosing either action.
        pressBack()
        rule.waitUntil(5_000) { !has("继续上次") }
        rule.onNodeWithText(first.decodedTopic()).assertExists()
        // The first question's verdict is still shown, so its saved answer was restored.
        rule.onNodeWithText("✓ 回答正确").assertExists()
    }

    @Test
    fun aRestartKeepsTheWrongAnswersInTheWrongBook() {
        val missed = answerTheFirstLeaveAndReopen(right = false)
        // Restarting the daily practice must leave the earlier wrong answer in the wrong book.
        tap("重新开始")
        pressBack()
        tap("错题复习")
        tap("错题总数")
        rule.waitUntil(5_000) { has(missed.decodedTopic()) }
    }

    @Test
    fun theNightThemeChosenInTheSettingsIsKept() {
        launch()
        openDaily()
        // The settings button has only a content description, so it is found by that rather than
        // by text.
        rule.onNodeWithContentDescription("设置").performClick()
        tap("夜间")
        tap("×")
        pressBack()
        openDaily()
        rule.onNodeWithContentDescription("设置").performClick()
        // A single node holding both "夜间" and "✓" shows that the night choice is still selected
        // after reopening.
        rule.onNode(hasText("夜间") and hasText("✓")).assertExists()
    }

    @Test
    fun finishingShowsThePracticeResultWithTheTotals() {
        launch()
        val qs = openDaily()
        for (i in qs.indices) {
            // Only the fourth question (index 3) is answered wrong.
            answer(current(qs), right = i != 3)
            tap("下一题")
        }
        rule.waitUntil(5_000) { has("本次答题结果") }
        rule.onNodeWithText("已答 10 题").assertExists()
        rule.onNodeWithText("共 10 题").assertExists()
        // Nine right answers out of ten give an accuracy of 90.
        rule.onNodeWithText("90").assertExists()
    }

    @Test
    fun theProgressPageJumpsToAQuestion() {
        launch()
        val qs = openDaily()
        // Tapping the position text opens the menu that holds the progress entry.
        tap("1/10")
        tap("答题进度")
        rule.waitUntil(5_000) { has("总题数") }
        // Several nodes read "5". The last one is taken as the fifth question's cell in the
        // progress grid.
        rule.onAllNodesWithText("5").onLast().performClick()
        rule.waitUntil(5_000) { has(qs[4].decodedTopic()) }
        // `qs[4]` is the fifth question, and the position reads 5/10 after the jump.
        rule.onNodeWithText("5/10").assertExists()
    }

    @Test
    fun aChapterFromTheTheoryTabListsItsQuestionsWithAnswers() {
        launch()
        tap("交通信号")
        // The chapter "交通信号" holds six questions.
        rule.waitUntil(5_000) { has("共 6 题") }
        // The list is scrolled to the multi-choice question, since it may lie below the visible
        // area.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("以下哪些属于交通信号？"))
        // The chapter list shows each answer as comma-joined letters.
        rule.onNodeWithText("A,B,C,D").assertExists()
    }
}
