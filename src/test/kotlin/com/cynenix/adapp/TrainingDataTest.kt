package com.cynenix.adapp

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cynenix.adapp.data.training.ExamGuides
import com.cynenix.adapp.data.training.FieldPaths
import com.cynenix.adapp.data.training.TrainingCatalog
import com.cynenix.adapp.viewmodel.TrafficLogoViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The training data read as the screens read it, and the signs unpacked by AnXinApplication. */
@RunWith(AndroidJUnit4::class)
class TrainingDataTest {
    @Test
    fun fieldTrackAndProjectMeet() {
        val track = FieldPaths.of("reverse_parking")
        val start = track.poseAt(0f)
        assertEquals(track.path.first().x, start.x, 1e-4f)
        assertNotEquals(start, track.poseAt(0.5f))
        assertEquals(track.path.last().y, track.poseAt(1f).y, 1e-4f)

        val project = TrainingCatalog.fieldProject("reverse_parking")!!
        assertTrue(project.steps.all { it.focus.isNotBlank() && it.mirror.isNotBlank() })
        // The player marks one stage per step, for every project.
        TrainingCatalog.fieldProjects.forEach {
            assertEquals(it.id, it.steps.size, FieldPaths.of(it.id).stepFractions.size)
        }
    }

    @Test
    fun guidesAndLightAnswers() {
        val three = ExamGuides.of(3)
        assertEquals(3, three.subjectType)
        assertTrue(three.passLine.contains("90 分合格"))
        assertTrue(ExamGuides.of(2).passLine.contains("80 分合格"))
        // LightSim marks the option equal to the answer, so each answer must be one of the options.
        assertTrue(TrainingCatalog.lightScenarios.all { it.light in TrainingCatalog.lightOptions })
    }

    @Test
    fun signGroupsUnzipAndProgressRises() {
        ApplicationProvider.getApplicationContext<AnXinApplication>()
        val deadline = System.currentTimeMillis() + 10_000
        while (!TrafficLogoViewModel.hasData() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val groups = TrafficLogoViewModel.getAllGroups()
        assertEquals(listOf("指示标志", "禁令标志", "警告标志"), groups.map { it.groupName })
        val warn = groups.last()
        assertEquals("1、警告标志", warn.originalGroupName)
        assertEquals(3, warn.logoCount)
        assertEquals(0, TrafficLogoViewModel.getViewProgress(warn.originalGroupName))
        TrafficLogoViewModel.markLogoViewed(warn.originalGroupName, TrafficLogoViewModel.getLogoDisplayName(warn.logoList[0]))
        assertEquals(33, TrafficLogoViewModel.getViewProgress(warn.originalGroupName))
    }
}
