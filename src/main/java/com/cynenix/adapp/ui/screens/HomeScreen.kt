/*
 * Shows the app's home screen: a content area that renders one of five tab screens and a floating
 * bottom dock that switches between them. The selected tab index is kept in saveable state, seeded
 * from Prefs, and every change goes through selectTab, which updates that state and writes it back
 * to Prefs. The dock reports a tab's position in DOCK_TABS, and the content area compares the same
 * number against MainTabs constants.
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.cynenix.adapp.R
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.util.Prefs

/**
 * The position in this list is the tab id passed to onTabSelected, so the order must match the
 * MainTabs values that HomeScreen's when compares against.
 */
private val DOCK_TABS = listOf(
    DockTab("训练", R.drawable.ic_tab_training),
    DockTab("场地", R.drawable.ic_exam_car),
    DockTab("路考", R.drawable.ic_tab_road),
    DockTab("理论", R.drawable.ic_skill_book),
    DockTab("我的", R.drawable.ic_tab_mine_normal)
)

@Composable
fun HomeScreen(navController: NavController) {
    // Prefs is read only when no saved state exists. rememberSaveable keeps the value across
    // configuration changes without reading Prefs again.
    var selectedTab by rememberSaveable { mutableIntStateOf(Prefs.getInt("home_tab", MainTabs.TRAINING)) }
    // Persist the chosen tab so it is restored next time the screen opens.
    fun selectTab(index: Int) {
        // Both dock taps and the training tab's onTabSelected go through here, so every switch is
        // persisted.
        selectedTab = index
        Prefs.putInt("home_tab", index)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = 84.dp)
        ) {
            // Any index that matches none of the four named constants falls to the else branch and
            // shows MineScreen, including a stale value read from Prefs.
            when (selectedTab) {
                // Only the training tab gets a callback, so it is the only content screen that can
                // switch tabs itself.
                MainTabs.TRAINING -> TrainingTabScreen(navController, onTabSelected = { selectTab(it) })
                MainTabs.FIELD -> FieldTabScreen(navController)
                MainTabs.ROAD -> RoadTestTabScreen(navController)
                MainTabs.THEORY -> TheoryTabScreen(navController)
                else -> MineScreen(navController, showBack = false)
            }
        }

        // BottomDock is declared after the content Box, so it draws on top of it. The content's
        // 84dp bottom padding covers the dock's 64dp height plus its 10dp bottom margin, which
        // leaves a 10dp gap.
        BottomDock(
            selectedTab = selectedTab,
            onTabSelected = { selectTab(it) },
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(start = 14.dp, end = 14.dp, bottom = 10.dp)
        )
    }
}

@Composable
private fun BottomDock(
    selectedTab: Int,
    onTabSelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // The shadow comes before clip so the shadow is not clipped away. Clipping before background
    // gives the fill the same 22dp rounded corners.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(64.dp)
            .shadow(
                elevation = 16.dp,
                shape = RoundedCornerShape(22.dp),
                ambientColor = primary.copy(alpha = 0.22f),
                spotColor = primary.copy(alpha = 0.22f)
            )
            .clip(RoundedCornerShape(22.dp))
            .background(cardSurface)
            .padding(horizontal = 6.dp, vertical = 0.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        DOCK_TABS.forEachIndexed { index, tab ->
            val isSelected = index == selectedTab
            // weight(1f) splits the dock width evenly across the five cells. Because clickable
            // sits before the top padding, the whole cell, including its top 8dp, responds to
            // taps.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize()
                    .clickable { onTabSelected(index) }
                    .padding(top = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // This pill shows the selection. It is filled with primary and tints the icon
                // white when selected, and stays transparent with a hint-colored icon otherwise.
                Box(
                    modifier = Modifier
                        .width(42.dp)
                        .height(26.dp)
                        .clip(RoundedCornerShape(9.dp))
                        .background(if (isSelected) primary else Color.Transparent),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        painter = painterResource(tab.iconRes),
                        contentDescription = tab.label,
                        modifier = Modifier.size(18.dp),
                        tint = if (isSelected) Color.White else textHint
                    )
                }
                Spacer(Modifier.height(2.dp))
                // The label follows the same selection rule, shown in primary and bold when
                // selected and hint-colored otherwise.
                Text(
                    text = tab.label,
                    color = if (isSelected) primary else textHint,
                    fontSize = 10.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
    }
}
