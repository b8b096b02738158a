package com.cynenix.adapp

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cynenix.adapp.data.training.ExamGuides
import com.cynenix.adapp.data.training.FieldPaths
import com.cynenix.adapp.data.training.TrainingCatalog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The training data read as the screens read it. */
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
}
