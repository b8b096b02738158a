package com.cynenix.adapp

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cynenix.adapp.viewmodel.TrafficLogoViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The signs unpacked by AnXinApplication in the background. A class of its own: each class runs in
 * a fresh JVM, so the one app started here is the only one whose unpacking it waits for.
 */
@RunWith(AndroidJUnit4::class)
class TrafficSignDataTest {
    @Test
    fun signGroupsUnzipAndProgressRises() {
        ApplicationProvider.getApplicationContext<AnXinApplication>()
        val deadline = System.currentTimeMillis() + 10_000
        while (TrafficLogoViewModel.scanTrafficDir().size < 3 && System.currentTimeMillis() < deadline) Thread.sleep(50)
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
