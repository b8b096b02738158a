/*
 * Runs the subject four mock exam on a wide landscape screen, starting from the theory tab. The
 * privacy flag and tab are stored in shared preferences before launch. Each test loads subject 4
 * exam topics through DatabaseManager.topicDao and finds the displayed question by its numbered
 * text. That lets answers be chosen from the bank's own keys and standard answers. Tests then
 * answer, skip or submit and check the dialog and result page text.
 */
package com.cynenix.adapp

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cynenix.adapp.data.db.DatabaseManager
import com.cynenix.adapp.data.model.TopicForm
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The mock exam of subject 4, from the theory tab to the exam result screen. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w900dp-h480dp-land")
class SimulationExamTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var bank: List<TopicForm>

    private fun startExam() {
        // commit writes synchronously before launch, so the activity starts agreed and on tab 3,
        // where 模拟考试 is then awaited.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("anxin_prefs", Context.MODE_PRIVATE)
            .edit().putBoolean("privacy_agreed", true).putInt("home_tab", 3).commit()
        ActivityScenario.launch(MainActivity::class.java)
        // current depends on every displayed question being among these topics. The limit of 999
        // bounds the query.
        bank = DatabaseManager.topicDao.findExamTopics(4, null, 999)
        rule.waitUntil(5_000) { rule.onAllNodesWithText("模拟考试").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("科目四").performClick()
        rule.onNodeWithText("模拟考试").performScrollTo().performClick()
        rule.onNodeWithText("确定").performClick()
    }

    /**
     * Returns the bank topic whose "n. question" text is on screen. If none matches, first throws
     * NoSuchElementException and the test fails.
     */
    private fun current(n: Int) = bank.first { rule.onAllNodesWithText("$n. ${it.decodedTopic()}").fetchSemanticsNodes().isNotEmpty() }
    /**
     * Judgement questions (topicType 1) take keys from judgeOptions and others from
     * decodedOptions. Only the first element of each pair is kept.
     */
    private fun keys(t: TopicForm) = (if (t.topicType == 1) t.judgeOptions() else t.decodedOptions()).map { it.first }
    /**
     * Judgement keys are tested with isCorrectAnswer. Other keys are right when standardAnswer
     * contains them, so a multiple choice yields several keys.
     */
    private fun rightKeys(t: TopicForm) = keys(t).filter { if (t.topicType == 1) t.isCorrectAnswer(it) else it in t.standardAnswer }
    /**
     * The same text can sit on more than one node, so the first match is clicked.
     */
    private fun tap(text: String) = rule.onAllNodesWithText(text).onFirst().performClick()

    @Test
    fun oneWrongAnswerScoresTheRestAndTheResultScreenShowsThePaper() {
        startExam()
        val n = bank.size
        lateinit var missed: TopicForm
        for (i in 1..n) {
            val t = current(i)
            if (i == 2) missed = t
            // Only question 2 gets a wrong key. Every other question gets all of its right keys
            // tapped.
            if (i == 2) tap(keys(t).first { !t.isCorrectAnswer(it) }) else rightKeys(t).forEach(::tap)
            tap("下一题")
            // A wrong answer opens the study dialog on 下一题, and 确定 closes it.
            if (i == 2) tap("确定")
        }
        // Next on the last question asks to submit.
        rule.onNodeWithText("您当前考试答对${n - 1}题，答错1题，未答0题").assertExists()
        tap("确定交卷")
        // Integer division: with 100 questions the score is 99 × 100 / 100 = 99, and with 50 it is
        // 49 × 100 / 50 = 98.
        val score = (n - 1) * 100 / n
        rule.onNodeWithText("您本次考试得分${score}分，合格！恭喜您通过考试！").assertExists()
        tap("确定")
        rule.onNodeWithText("考试通过").assertExists()
        // The result page shows the score, total, correct count and a rate computed with the same
        // integer division.
        rule.onNodeWithText("$score").assertExists()
        rule.onNodeWithText("$n").assertExists()
        rule.onNodeWithText("${n - 1}").assertExists()
        rule.onNodeWithText("${(n - 1) * 100 / n}%").assertExists()
        // The missed question has joined the wrong book that 查看错题解析 opens.
        rule.onNodeWithText("查看错题解析").performScrollTo().performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText(missed.decodedTopic()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aWrongAnswerOpensTheStudyDialogBeforeMovingOn() {
        startExam()
        val t = current(1)
        val wrong = keys(t).first { !t.isCorrectAnswer(it) }
        tap(wrong)
        tap("下一题")
        rule.onNodeWithText("错题学习").assertExists()
        rule.onNodeWithText("正确答案：${t.decodedStandardAnswer()}").assertExists()
        rule.onNodeWithText("您的答案：$wrong").assertExists()
        // While the dialog is open, question 1 is still on screen. Only 确定 moves to question 2.
        current(1)
        tap("确定")
        current(2)
    }

    @Test
    fun multiChoiceIsJudgedByTheFullSetInAnyTapOrder() {
        startExam()
        var i = 1
        // Steps forward until a topicType 3 question appears. That type is treated here as
        // multiple choice.
        while (current(i).topicType != 3) { tap("下一题"); i++ }
        val right = rightKeys(current(i))
        // Tapping right keys in reverse still lists them in option order. For example, A, B, D
        // tapped as D, B, A shows ABD.
        right.reversed().forEach(::tap)
        rule.onNodeWithText("您选择的答案: ${right.joinToString("")}").assertExists()
        // Tapping the first key again drops it, leaving an incomplete set that is then judged
        // wrong.
        tap(right.first())
        tap("下一题")
        rule.onNodeWithText("错题学习").assertExists()
    }

    @Test
    fun submittingWithNothingAnsweredConfirmsFirstAndScoresZero() {
        startExam()
        tap("交卷")
        // 交卷 first asks for confirmation and counts every question as unanswered. 继续考试 returns to
        // question 1.
        rule.onNodeWithText("您当前考试答对0题，答错0题，未答${bank.size}题").assertExists()
        tap("继续考试")
        current(1)
        tap("交卷")
        tap("确定交卷")
        rule.onNodeWithText("您本次考试得分0分，不合格！祝您下次考试成功").assertExists()
        tap("确定")
        rule.onNodeWithText("未通过").assertExists()
        rule.onNodeWithText("返回首页").performScrollTo().performClick()
        rule.onNodeWithText("模拟考试").assertExists()
    }
}
