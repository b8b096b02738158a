/*
 * This Robolectric test uses native graphics. It launches MainActivity, waits until idle, and
 * collects every Text value in the semantics tree, walking it level by level, then prints them. It
 * then draws the window's decor view into a bitmap and writes it as a PNG. Finally it checks that
 * the agreement button is shown, which holds only while the privacy notice has not been accepted
 * in the test's fresh preferences.
 */
package com.cynenix.adapp

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The start: opens the launcher activity as a first launch does, prints the first screen's texts
 * and saves a screenshot to target/launch.png (the README's start command runs this test).
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launchShowsTheFirstScreen() {
        rule.waitForIdle()
        // Each level of the sequence is the children of the previous level, and `ifEmpty { null }`
        // ends it once a level has none. Flattening the levels gives every node, root first. Each
        // node's Text property can hold several strings.
        val texts = rule.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
        }.flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        println("First screen: " + texts.joinToString(" | "))
        val root = rule.activity.window.decorView.rootView
        // `createBitmap` throws for a zero width or height, so the view must already be laid out,
        // which `waitForIdle` above ensures.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the `target` directory must already
        // exist, or opening the stream throws.
        File("target/launch.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        rule.onNodeWithText("同意并继续").assertExists()
    }
}
