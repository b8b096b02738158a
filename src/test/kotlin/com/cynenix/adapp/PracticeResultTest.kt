/*
 * A Robolectric UI test of the practice result page. It writes the preferences that skip the
 * privacy notice and open home tab 3, then launches MainActivity. It opens the daily question,
 * submits a wrong answer and goes back to the result page. It then checks that the page lists only
 * the wrong question's chapter, that the chapter opens with its question count, that "复习错题" shows
 * the missed question, and that going back reaches the home screen.
 */
package com.cynenix.adapp

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso.pressBack
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cynenix.adapp.service.TopicService
import com.cynenix.adapp.viewmodel.SubjectViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The practice result screen's ways on: the chapters of the wrong answers, review wrong, continue. */
@RunWith(AndroidJUnit4::class)
class PracticeResultTest {
    /**
     * The rule starts with no activity, so the preferences can be written before ActivityScenario
     * launches one.
     */
    @get:Rule val rule = createEmptyComposeRule()

    private fun has(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * `performScrollTo` fails on nodes outside a scrollable container. `runCatching` ignores that
     * failure and the click goes ahead either way.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()

    @Test
    fun aDailyWrongAnswerListsItsChapterAndOpensItsReview() {
        // `commit` writes synchronously, so the activity reads these values on its first start.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("anxin_prefs", Context.MODE_PRIVATE)
            .edit().putBoolean("privacy_agreed", true).putInt("home_tab", 3).commit()
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(5_000) { has("每日一题") }
        tap("每日一题")
        rule.waitUntil(5_000) { has("确认提交") }
        // Of subject 1's daily topics, the one whose text is on screen is the question being
        // shown.
        val t = SubjectViewModel.getDailyTopics(1).first { has(it.decodedTopic()) }
        // Judge questions (type 1) use `judgeOptions` keys, and the other types use
        // `decodedOptions`. Only the key of each pair is kept.
        val keys = (if (t.topicType == 1) t.judgeOptions() else t.decodedOptions()).map { it.first }
        // Taps the first key that the question itself judges wrong.
        tap(keys.first { !t.isCorrectAnswer(it) })
        tap("确认提交")
        // Back from the answered question leads to the result page.
        pressBack()
        rule.waitUntil(5_000) { has("本次答题结果") }
        // Only the chapter of the wrong answer is offered, not the first chapters of the bank.
        TopicService.getChaptersWithCount(1).forEach { (chapter, _) ->
            assertEquals(chapter, if (chapter == t.topicChapter) 1 else 0, rule.onAllNodesWithText(chapter).fetchSemanticsNodes().size)
        }
        // The chapter name doubles as a button on the result page.
        tap(t.topicChapter)
        // The chapter screen should state the bank's full topic count for that chapter.
        rule.waitUntil(5_000) { has("共 ${TopicService.countTopicsByChapter(1, t.topicChapter)} 题") }
        pressBack()
        tap("复习错题")
        rule.waitUntil(5_000) { has(t.decodedTopic()) }
        pressBack()
        // Two backs from the chapter flow return to the home screen, where "模拟考试" is shown.
        rule.waitUntil(5_000) { has("模拟考试") }
    }
}
