/*
 * Launches MainActivity with privacy_agreed and home_tab written through Prefs. It checks the
 * privacy notice, the splash on later launches, the in-app agreement page, and the counts that
 * answered questions leave on the theory, wrong-book, records and mine tabs. answerThree records
 * answers straight through TopicService before launch, so the screens read them when they first
 * load. Each scenario is closed by use. waitFor polls the semantics tree for up to five seconds
 * because screens appear only after loading.
 */
package com.cynenix.adapp

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cynenix.adapp.data.model.PracticeMode
import com.cynenix.adapp.service.TopicService
import com.cynenix.adapp.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The start (privacy notice, splash) and the theory, wrong-book, records and mine pages. */
@RunWith(AndroidJUnit4::class)
class StartFlowTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Both keys are written before launching. The tab defaults to 0.
     */
    private fun launch(agreed: Boolean, tab: Int = 0): ActivityScenario<MainActivity> {
        Prefs.putBoolean("privacy_agreed", agreed)
        Prefs.putInt("home_tab", tab)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(5_000) {
        rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
    }

    /** Two right answers and one wrong one in subject 1's order practice. */
    private fun answerThree() {
        // Takes the first three order-practice topics for subject 1. The first two get their
        // standardAnswer and the third gets a key that isCorrectAnswer rejects. This gives a 33%
        // wrong rate and a 66% correct rate (2 of 3, shown rounded down).
        val topics = TopicService.getPracticeTopics(1, PracticeMode.ORDER).take(3)
        topics.take(2).forEach { TopicService.submitAnswer(it.id, PracticeMode.ORDER, it.standardAnswer) }
        val t = topics[2]
        val keys = (if (t.topicType == 1) t.judgeOptions() else t.decodedOptions()).map { it.first }
        TopicService.submitAnswer(t.id, PracticeMode.ORDER, keys.first { !t.isCorrectAnswer(it) })
    }

    @Test
    fun firstLaunchAgreesToHomeAndRelaunchGoesThroughSplash() {
        launch(agreed = false).use {
            rule.onNodeWithText("同意并继续").performClick()
            waitFor("理论")
            // On first launch, agreeing goes straight home without the splash text.
            rule.onNodeWithText("正在装载本地题库").assertDoesNotExist()
            assertTrue(Prefs.getBoolean("privacy_agreed"))
        }
        // With the flag now stored, the second launch shows the splash first and never the notice.
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("正在装载本地题库").assertExists()
            rule.onNodeWithText("同意并继续").assertDoesNotExist()
            waitFor("理论")
            rule.onNodeWithText("正在装载本地题库").assertDoesNotExist()
        }
    }

    @Test
    fun disagreeFinishesAndLeavesFlagUnset() {
        launch(agreed = false).use { scenario ->
            rule.onNodeWithText("拒绝并退出").performClick()
            // After refusing, the activity is finishing and the flag stays false. The next launch
            // therefore shows the notice again.
            rule.waitForIdle()
            scenario.onActivity { assertTrue(it.isFinishing) }
            assertFalse(Prefs.getBoolean("privacy_agreed"))
        }
        ActivityScenario.launch(MainActivity::class.java).use { waitFor("同意并继续") }
    }

    @Test
    fun userAgreementOpensFromMineTabInAppPage() {
        launch(agreed = true, tab = 4).use { scenario ->
            waitFor("设置与协议")
            rule.onNodeWithText("用户协议").performScrollTo().performClick()
            // The mine page's heading leaving shows that the agreement page has replaced it.
            rule.waitUntil(5_000) { rule.onAllNodes(hasText("设置与协议")).fetchSemanticsNodes().isEmpty() }
            rule.onNodeWithText("用户协议").assertExists()
            scenario.onActivity { activity ->
                fun find(v: View): WebView? = v as? WebView
                    ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
                // Searches the window's view tree depth-first for the first WebView.
                val web = find(activity.window.decorView)!!
                assertEquals("file:///android_asset/legal/user_agreement.html", shadowOf(web).lastLoadedUrl)
                // Opening the asset fails the test if the loaded file is missing from the app's
                // assets.
                activity.assets.open("legal/user_agreement.html").close()
                // A main page that fails keeps the error panel after the load reports 100.
                val page = object : WebResourceRequest {
                    override fun getUrl() = Uri.parse(web.url)
                    override fun isForMainFrame() = true
                    override fun isRedirect() = false
                    override fun hasGesture() = false
                    override fun getMethod() = "GET"
                    override fun getRequestHeaders() = emptyMap<String, String>()
                }
                shadowOf(web).webViewClient.onReceivedHttpError(web, page, WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null))
                // Progress 100 comes after the error. The panel waited for next must still be
                // there.
                shadowOf(web).webChromeClient.onProgressChanged(web, 100)
            }
            waitFor("页面没能打开")
        }
    }

    @Test
    fun answeredQuestionsShowOnTheoryWrongBookRecordsAndMine() {
        answerThree()
        launch(agreed = true, tab = 3).use {
            // The answered count line begins with "已答 3 /", so substring matching is used.
            waitFor("已答 3 /", substring = true)
            rule.onNodeWithText("1 道待复习").performClick()
            waitFor("今日错题率")
            // One of the three answers is wrong, giving a 33% wrong rate.
            rule.onNodeWithText("33%").assertExists()
        }
        launch(agreed = true, tab = 4).use {
            waitFor("1 题") // 错题本
            rule.onNodeWithText("66%").assertExists() // 理论正确率: 2 of 3
            rule.onNodeWithText("学习记录").performScrollTo().performClick()
            waitFor("今日已做")
            // Today's and this week's counts both read 3 题, so exactly two nodes match.
            assertEquals(2, rule.onAllNodes(hasText("3 题")).fetchSemanticsNodes().size) // 今日已做, 本周已做
        }
    }

    @Test
    fun clearingWrongMarksEmptiesWrongBook() {
        answerThree()
        launch(agreed = true, tab = 3).use {
            waitFor("1 道待复习")
            rule.onNodeWithText("错题复习").performClick()
            waitFor("33%")
            rule.onNodeWithText("清空错题").performClick()
            waitFor("0%")
            // The database is checked as well as the screen after clearing.
            assertEquals(0, TopicService.topicDao.getWrongQuestionStats().totalWrongQuestions)
        }
    }
}
