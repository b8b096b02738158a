/*
 * Drives MainActivity from its privacy prompt into pages reached from home, and checks what each
 * page shows after taps. Every test first calls home, which agrees to the notice and waits for the
 * home screen. After that, tap, back and shows find nodes by visible text and scroll them into
 * view. Some checks read app singletons directly, such as TrafficLogoViewModel's data readiness
 * and TrainingLogStore's count, alongside what is on screen.
 */
package com.cynenix.adapp

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cynenix.adapp.service.TrainingLogStore
import com.cynenix.adapp.viewmodel.TrafficLogoViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Guide, signs, training log, plan and settings, reached from the app's own start. */
@RunWith(AndroidJUnit4::class)
class RoutedScreensTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun home() {
        rule.onNodeWithText("同意并继续").performClick()
        // Home content appears only after agreeing, so the test polls up to five seconds for the
        // 练车日志 entry.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("练车日志").fetchSemanticsNodes().isNotEmpty() }
    }

    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Back is the ‹ glyph. onNodeWithText fails if none or more than one such node is on screen.
     */
    private fun back() = rule.onNodeWithText("‹").performClick()

    /**
     * Substring matching finds a fragment inside a longer line. performScrollTo fails when no node
     * matches, so this doubles as an existence check.
     */
    private fun shows(text: String) = rule.onNodeWithText(text, substring = true).performScrollTo()

    @Test
    fun fieldAndRoadTabsOpenTheirGuides() {
        home()
        rule.onNodeWithText("场地").performClick()
        tap("科目二考场须知")
        rule.onNodeWithText("科目二 · 考场须知").assertExists()
        shows("80 分合格；每场 2 次机会")
        back()
        rule.onNodeWithText("路考").performClick()
        tap("科目三考场须知")
        shows("90 分合格；当天通常有 1 次补考机会")
    }

    @Test
    fun signViewedRaisesItsGroupsProgress() {
        home()
        // Sign groups are unpacked in the background, so the test waits for the data before
        // opening the sign list.
        rule.waitUntil(10_000) { TrafficLogoViewModel.hasData() }
        rule.onNodeWithText("我的").performClick()
        tap("交通标志")
        // All three groups read 0% before any sign is viewed. Viewing one of the warning group's
        // three signs later shows 33% on the overview.
        rule.onAllNodesWithText("已学 0%").assertCountEquals(3)
        tap("警告标志")
        tap("急弯路")
        rule.onAllNodesWithText("急弯路").assertCountEquals(2)
        back()
        rule.onNodeWithText("共 3 个 · 已学 1 个").assertExists()
        back()
        rule.onNodeWithText("已学 33%").assertExists()
    }

    @Test
    fun logEntryAddedEditedAndDeleted() {
        home()
        tap("练车日志")
        tap("+ 记一笔")
        tap("起步")
        tap("熄火")
        rule.onNodeWithText("保存").performClick()
        shows("熄火 × 1")
        shows("1 条")
        // No duration was picked in the form, yet the saved entry reads 20 minutes.
        shows("· 20 分钟")
        // Editing rewrites the entry in place: still one, with the new tag.
        tap("起步")
        tap("压线")
        rule.onNodeWithText("保存").performClick()
        shows("压线 × 1")
        shows("1 条")
        tap("删除")
        shows("0 条")
        assertEquals(0, TrainingLogStore.totalCount())
    }

    @Test
    fun planListsTheProjectJustLogged() {
        home()
        tap("练车日志")
        tap("+ 记一笔")
        tap("侧方停车")
        rule.onNodeWithText("保存").performClick()
        back()
        tap("练车计划")
        shows("侧方停车")
        rule.onNodeWithText("已练 1 次", substring = true).assertExists()
    }

    @Test
    fun settingChangedIsWhatTheQuestionScreenStartsWith() {
        home()
        rule.onNodeWithContentDescription("设置").performClick()
        // The later check is scoped to toggleables inside a dialog, so other toggleable nodes on
        // the question screen are not matched.
        rule.onNode(isToggleable()).performClick()
        back()
        tap("每日理论 10 题")
        rule.onNodeWithContentDescription("设置").performClick()
        rule.onNode(isToggleable() and hasAnyAncestor(isDialog())).assertIsOn()
    }
}
