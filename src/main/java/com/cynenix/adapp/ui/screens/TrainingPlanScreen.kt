/*
 * Builds a seven-day training plan from the catalog's field and road projects, putting the
 * projects with the fewest logged sessions first. The list is built inside `remember` from
 * TrainingLogStore counts, so it stays fixed while the screen is shown. The first seven entries
 * each get a day chip, and any further entries go under a second section. Each card opens its
 * project's route through the NavController. Each card's last-practice date is read again from the
 * store whenever the card recomposes.
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.cynenix.adapp.data.training.TrainingCatalog
import com.cynenix.adapp.service.TrainingLogStore
import com.cynenix.adapp.ui.theme.gold
import com.cynenix.adapp.ui.theme.goldSoft
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.primarySoft
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary

/** 计划里的一项：项目 id、名称、所属（场地/路考）及打开它的路由。 */
private data class PlanItem(val id: String, val name: String, val kind: String, val route: String)

/**
 * 7 天训练计划：场地与路考项目按练习次数从少到多排，前 7 项每天一项；
 * 次数与上次日期来自练车日志，每记一笔计划就跟着变。
 */
@Composable
fun TrainingPlanScreen(navController: NavController) {
    // Read on each entry to the screen, so a log added elsewhere shows on return. sortedBy is
    // stable: projects with the same count keep the catalog order, field before road.
    val plan = remember {
        (TrainingCatalog.fieldProjects.map { PlanItem(it.id, it.name, "场地", "field_project/${it.id}") } +
            TrainingCatalog.roadProjects.map { PlanItem(it.id, it.name, "路考", "road_project/${it.id}") })
            .map { it to TrainingLogStore.countOf(it.id) }
            .sortedBy { it.second }
    }
    /**
     * The header sits outside the scrolling column, so it stays in place while the plan scrolls
     * under it.
     */
    Column(Modifier.fillMaxSize().background(pageBackground)) {
        TrainingPageHeader(
            title = "训练计划",
            subtitle = "7 天安排 · 少练的项目排在前面",
            onBack = { navController.popBackStack() },
        )
        // The padding comes after `verticalScroll`, so the 30dp bottom gap is part of the scrolled
        // content rather than a fixed margin.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 30.dp)) {
            // Each entry is a Pair of item and remembered count, taken apart here. The index
            // decides both the section headers and the day chips.
            plan.forEachIndexed { index, (item, count) ->
                if (index == 0 || index == 7) {
                    // Headers are inserted before index 0 and index 7 only. With seven or fewer
                    // projects the second section never appears, and an empty plan shows no header
                    // at all, only the caption.
                    Spacer(Modifier.height(if (index == 0) 6.dp else 12.dp))
                    // The second header counts what is left after the first week. For example, 10
                    // projects give "3 项".
                    TrainingSection(if (index == 0) "7 天安排" else "之后再练", if (index == 0) "每天一项" else "${plan.size - 7} 项")
                    Spacer(Modifier.height(8.dp))
                }
                // This read sits outside the remembered plan, so the date comes from a separate
                // store lookup on each recomposition.
                val last = TrainingLogStore.lastDateOf(item.id)
                TrainingCard(
                    Modifier.padding(horizontal = 20.dp).padding(bottom = 10.dp),
                    onClick = { navController.navigate(item.route) },
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Only the first seven entries get a day chip, numbered from 1.
                        if (index < 7) {
                            InfoChip("第 ${index + 1} 天", gold, goldSoft)
                            Spacer(Modifier.width(8.dp))
                        }
                        InfoChip(item.kind, primary, primarySoft)
                        Spacer(Modifier.width(8.dp))
                        // `weight(1f)` gives the name all the width left over, which pushes the
                        // arrow to the right edge.
                        Text(item.name, Modifier.weight(1f), color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Text("›", color = textHint, fontSize = 16.sp)
                    }
                    Spacer(Modifier.height(6.dp))
                    // The status text depends on whether a last date exists, not on the count. The
                    // count it shows is the one held by the remembered plan.
                    Text(
                        if (last == null) "还没练过" else "已练 $count 次 · 上次 $last",
                        color = if (last == null) gold else textHint, fontSize = 11.sp,
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            TrainingCaption("次数来自练车日志；点项目进入分步练习，练完记得去日志记一笔。", Modifier.padding(horizontal = 20.dp))
        }
    }
}
