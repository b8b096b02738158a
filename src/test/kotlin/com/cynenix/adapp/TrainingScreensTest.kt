/*
 * Launches MainActivity with the privacy flag set in anxin_prefs and drives the home dock and
 * practical training screens by visible text. Expected strings mostly come from the catalogs,
 * TrainingCatalog and MemoryCards, rather than being fixed in the test. Robolectric's TextToSpeech
 * shadow fires initialization and reports what was spoken. Stored state is checked across
 * recreate, close and a fresh launch.
 */
package com.cynenix.adapp

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cynenix.adapp.data.training.MemoryCards
import com.cynenix.adapp.data.training.TrainingCatalog
import com.cynenix.adapp.service.TrainingLogEntry
import com.cynenix.adapp.service.TrainingLogStore
import com.cynenix.adapp.util.Prefs
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

/** The home dock and the practical training screens, driven from MainActivity (privacy agreed). */
@RunWith(AndroidJUnit4::class)
class TrainingScreensTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun launch(): ActivityScenario<MainActivity> {
        // Mode 0 is MODE_PRIVATE. Committing before launch skips the privacy notice, and waiting
        // for 我的 leaves callers on a loaded home screen.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("anxin_prefs", 0)
            .edit().putBoolean("privacy_agreed", true).commit()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        see("我的")
        return scenario
    }

    /**
     * Passes as soon as any node contains the text, within ten seconds.
     */
    private fun see(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun tap(text: String) {
        see(text)
        val node = rule.onNodeWithText(text)
        // performScrollTo throws when the node has no scrollable ancestor, so that failure is
        // ignored. The click still fails if the text matches no node or several.
        runCatching { node.performScrollTo() }
        node.performClick()
        // Lets the click's navigation settle before the next lookup.
        rule.waitForIdle()
    }

    private fun shown(text: String) = rule.onNodeWithText(text, substring = true).assertExists()

    @Test
    fun dockSwitchesTabsAndKeepsTheChoice() {
        launch()
        tap("路考")
        see("路考口令")
        // The activity is rebuilt and the road tab stays selected.
        scenario.recreate()
        see("路考口令")
        tap("场地")
        see("场地动线")
        // A new launch opens the tab stored under home_tab.
        scenario.close()
        launch()
        see("场地动线")
    }

    @Test
    fun trainingTabSuggestsTheNextProjectWithTodaysCount() {
        // Obtaining the application context starts AnXinApplication before TrainingLogStore is
        // used.
        ApplicationProvider.getApplicationContext<AnXinApplication>()
        TrainingLogStore.add(TrainingLogEntry(date = TrainingLogStore.todayText(), projectId = "reverse_parking", minutes = 25))
        launch()
        see("今天已练 1 次")
        // With reverse_parking logged today, the suggestion is expected to name fieldProjects[1].
        shown(TrainingCatalog.fieldProjects[1].name)
        shown("已记 1 次")
    }

    @Test
    fun fieldProjectStepsWithTrackAndVoice() {
        // Marks Locale.CHINA as available in the shadow engine before the screen creates its
        // TextToSpeech.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA)
        launch()
        tap("场地")
        tap("倒车入库")
        see("第 1/7 步")
        // Calls the stored init listener with SUCCESS so that later steps' speech is recorded.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        tap("下一步")
        see("第 2/7 步")
        val steps = TrainingCatalog.fieldProject("reverse_parking")!!.steps
        // Speech can trail the step change, so the test waits for step two's voice text.
        rule.waitUntil(5_000) { lastSpoken() == steps[1].voice }
        tap("上一步")
        see("第 1/7 步")
        // Stepping back speaks step one's voice again.
        assertEquals(steps[0].voice, lastSpoken())
        tap("C2")
        see("C2 差异提示")
    }

    private fun lastSpoken() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText

    @Test
    fun roadProjectStepsThroughItsCommands() {
        launch()
        tap("路考")
        tap("直线行驶")
        val steps = TrainingCatalog.roadProject("straight")!!.boardSteps
        // Taps needed equal the step count minus one. For example, five boardSteps take four taps
        // of 下一步 to reach 第 5 / 5 步.
        see("第 1 / ${steps.size} 步")
        see(steps[0])
        repeat(steps.size - 1) { tap("下一步") }
        see("第 ${steps.size} / ${steps.size} 步")
        tap("完成")
        see("本项口令已走完")
        // Going back a step takes the finished card away again.
        tap("上一步")
        rule.onAllNodesWithText("本项口令已走完").assertCountEquals(0)
    }

    @Test
    fun lightDrillScoresRightAndWrong() {
        launch()
        tap("路考")
        tap("灯光模拟")
        val first = TrainingCatalog.lightScenarios[0]
        // Choosing the option equal to the scenario's light is scored right.
        tap(first.light)
        see("操作正确")
        shown("答对 1 题")
        tap("下一题")
        val second = TrainingCatalog.lightScenarios[1]
        // Any other option is wrong and shows the right one, and the score stays at 1.
        tap(TrainingCatalog.lightOptions.first { it != second.light })
        see("正确操作：${second.light}")
        shown("答对 1 题")
    }

    @Test
    fun lightRoundEndsWithTheScenesToReview() {
        launch()
        tap("路考")
        tap("灯光模拟")
        val scenes = TrainingCatalog.lightScenarios
        scenes.forEachIndexed { i, scene ->
            tap(if (i == 2) TrainingCatalog.lightOptions.first { it != scene.light } else scene.light)
            tap(if (i == scenes.lastIndex) "查看结果" else "下一题")
        }
        see("本组灯光模拟完成")
        shown("基本掌握")
        shown("需要回看的场景")
        shown(scenes[2].condition)
    }

    @Test
    fun checklistTicksItems() {
        launch()
        tap("临考自检")
        see("已勾选 0 项")
        tap("身份证原件（有效期内）")
        see("已勾选 1 项")
        tap("提前 30 分钟到达考场")
        see("已勾选 2 项")
        // Tapping a ticked item again unticks it, dropping the count back to 1.
        tap("身份证原件（有效期内）")
        see("已勾选 1 项")
        // Ticks are stored, so reopening the list shows them again.
        tap("‹")
        tap("临考自检")
        see("已勾选 1 项")
    }

    @Test
    fun memoryCardsSwitchCategory() {
        launch()
        tap("理论")
        tap("数字记忆")
        val categories = MemoryCards.categories
        shown(categories[0].cards[0].cue)
        tap(categories[1].title)
        shown(categories[1].cards[0].cue)
        // The first category's cue is gone, so switching replaces the cards shown.
        rule.onAllNodesWithText(categories[0].cards[0].cue).assertCountEquals(0)
    }

    @Test
    fun vehicleProfileKeepsItsFields() {
        launch()
        tap("我的")
        tap("车辆档案")
        // The empty field is found by its placeholder text.
        rule.onNodeWithText("例如：3 号车").performTextInput("7 号车")
        // An edit past 20 characters is dropped whole.
        rule.onNodeWithText("7 号车").performTextInput("x".repeat(20))
        tap("C2")
        tap("‹")
        tap("车辆档案")
        rule.onNodeWithText("7 号车").assertExists()
        // Reading with default 1 makes the check fail if C2 never stored vehicle_type 2.
        assertEquals(2, Prefs.getInt("vehicle_type", 1))
    }
}
