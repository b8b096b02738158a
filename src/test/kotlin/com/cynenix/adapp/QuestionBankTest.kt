/*
 * Tests the question bank through SubjectViewModel and TopicService rather than the screens: order
 * practice reads, the wrong book and its daily counts, collecting, exam paper drawing, per-mode
 * and per-subject stats and clearing, and answer judging. Each test writes answers, marks or
 * collections and checks them through the same services. Subject numbers 1 and 4 and the mode
 * names are passed exactly as the app uses them.
 */
package com.cynenix.adapp

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cynenix.adapp.data.model.PracticeMode
import com.cynenix.adapp.service.TopicService
import com.cynenix.adapp.viewmodel.SubjectViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** The bank imported by AnXinApplication, read and written through the app's own services. */
@RunWith(AndroidJUnit4::class)
class QuestionBankTest {
    @Before
    fun startApp() {
        // Fetching the context typed as AnXinApplication casts it, so the test fails if the test
        // application is another class.
        ApplicationProvider.getApplicationContext<AnXinApplication>()
    }

    @Test
    fun orderPracticeReadsTheImportedBank() {
        val topics = SubjectViewModel.getOrderPracticeTopics(1)
        // Subject 1 must hold at least ten questions, all of subject 1 and of exactly the three
        // types 1, 2 and 3, spread over at least three chapters.
        assertTrue(topics.size >= 10)
        assertTrue(topics.all { it.subjectType == 1 })
        assertEquals(setOf(1, 2, 3), topics.map { it.topicType }.toSet())
        assertTrue(TopicService.getChaptersWithCount(1).size >= 3)
    }

    @Test
    fun wrongAnswerEntersTheWrongBookAndItsCounts() {
        // Destructuring the first two topics needs at least two, and the first is answered right
        // and the second wrong.
        val (right, wrong) = SubjectViewModel.getOrderPracticeTopics(1).take(2)
        assertTrue(TopicService.submitAnswer(right.id, PracticeMode.ORDER, right.standardAnswer))
        // A judge answer "对" is chosen with key A, as the last test shows, so the wrong key is B
        // for "对" and A otherwise. For other types, "Z" matches no option letter.
        val wrongAnswer = if (wrong.topicType == 1) (if (wrong.standardAnswer == "对") "B" else "A") else "Z"
        assertFalse(TopicService.submitAnswer(wrong.id, PracticeMode.ORDER, wrongAnswer))

        // The wrong book must contain exactly the one wrongly answered question.
        assertEquals(listOf(wrong.id), SubjectViewModel.getWrongPracticeTopics(1).map { it.id })
        val stats = TopicService.topicDao.getWrongQuestionStats(1)
        assertEquals(1, stats.totalWrongQuestions)
        assertEquals(1, stats.todayWrongQuestions)
        // Both submissions count as answered today, while only one counts as wrong.
        assertEquals(2, stats.todayAnsweredCount)
        // The stored answer is the wrong one exactly as it was submitted.
        assertEquals(wrongAnswer, TopicService.getAnswer(wrong.id, PracticeMode.ORDER))

        TopicService.topicDao.clearWrongMarks()
        assertTrue(SubjectViewModel.getWrongPracticeTopics(1).isEmpty())
    }

    @Test
    fun collectToggles() {
        val id = SubjectViewModel.getOrderPracticeTopics(4).first().id
        // The toggle returns true when the question becomes collected and false when it is
        // removed. The two classes' toggles act on the same state.
        assertTrue(SubjectViewModel.toggleCollectStatus(id))
        assertEquals(listOf(id), TopicService.getAllCollectedTopics().map { it.id })
        assertFalse(TopicService.toggleCollectStatus(id))
        assertTrue(TopicService.getAllCollectedTopics().isEmpty())
    }

    @Test
    fun examDrawsTheConfiguredMixShortWhenTheBankIsSmall() {
        val bank = SubjectViewModel.getOrderPracticeTopics(4)
        val paper = SubjectViewModel.getExamTopics(4)
        // The bank holds fewer than the 50 questions subject four asks for: the paper takes all of them once.
        assertTrue(bank.size < SubjectViewModel.getExamConfig(4).totalQuestions)
        assertEquals(bank.map { it.id }.toSet(), paper.map { it.id }.toSet())
        assertEquals(paper.size, paper.map { it.id }.distinct().size)
    }

    @Test
    fun fallibilityStatsAndClearingKeepToTheirModeAndSubject() {
        val one = TopicService.getPracticeTopics(1, PracticeMode.FALLIBILITY).first()
        val four = TopicService.getPracticeTopics(4, PracticeMode.FALLIBILITY).first()
        TopicService.submitAnswer(one.id, PracticeMode.FALLIBILITY, one.standardAnswer)
        TopicService.submitAnswer(four.id, PracticeMode.FALLIBILITY, four.standardAnswer)
        // The same subject 1 question is also answered in ORDER mode, which must not count towards
        // fallibility stats.
        TopicService.submitAnswer(one.id, PracticeMode.ORDER, one.standardAnswer)
        val stats = SubjectViewModel.getPracticeStats(1, "fallibility")
        // Total is the size of the fallibility set, and only the one subject 1 fallibility answer
        // counts as answered and correct. The subject 4 answer and the ORDER answer are excluded.
        assertEquals(TopicService.getPracticeTopics(1, PracticeMode.FALLIBILITY).size, stats.total)
        assertEquals(1, stats.answered)
        assertEquals(1, stats.correct)

        // Clearing subject 1's fallibility answers empties only that answer. Subject 4's
        // fallibility answer and subject 1's ORDER answer stay.
        SubjectViewModel.clearPracticeAnswers(1, "fallibility")
        assertEquals("", TopicService.getAnswer(one.id, PracticeMode.FALLIBILITY))
        assertEquals(four.standardAnswer, TopicService.getAnswer(four.id, PracticeMode.FALLIBILITY))
        assertEquals(one.standardAnswer, TopicService.getAnswer(one.id, PracticeMode.ORDER))
    }

    @Test
    fun answersAreJudgedByTheFullSetOfLetters() {
        val bank = SubjectViewModel.getOrderPracticeTopics(1)
        val multi = bank.first { it.topicType == 3 && it.standardAnswer.length == 3 }
        // Order and commas are ignored: standard "ABC" reversed and joined gives "C,B,A", which is
        // still right.
        assertTrue(multi.isCorrectAnswer(multi.standardAnswer.reversed().toList().joinToString(",")))
        // A proper subset such as "AB" for "ABC" is judged wrong.
        assertFalse(multi.isCorrectAnswer(multi.standardAnswer.take(2)))
        val judge = bank.first { it.topicType == 1 && it.standardAnswer == "对" }
        // For a judge question whose answer is "对", key A is right and B is wrong.
        assertTrue(judge.isCorrectAnswer("A"))
        assertFalse(judge.isCorrectAnswer("B"))
    }
}
