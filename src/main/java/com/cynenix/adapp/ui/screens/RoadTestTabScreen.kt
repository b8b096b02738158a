/*
 * Builds the road-test tab as one scrolling column: a header, two guide cards that navigate to the
 * exam guide and the light simulation, then every road project grouped by its tag, with each row
 * opening that project's route by id.
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.cynenix.adapp.R
import com.cynenix.adapp.data.training.TrainingCatalog
import com.cynenix.adapp.ui.theme.pageBackground

/** 底部"路考"：科目三的项目按阶段分组，附考场须知与灯光模拟。 */
@Composable
fun RoadTestTabScreen(navController: NavController) {
    val projects = TrainingCatalog.roadProjects
    Column(Modifier.fillMaxSize().background(pageBackground).verticalScroll(rememberScrollState())) {
        TrainingPageHeader(title = "路考口令", subtitle = "科目三 · ${projects.size} 个项目 · 跟着口令走一遍")
        TabGuideCard("科目三考场须知", "流程 · 规则 · 高频不合格点", R.drawable.ic_exam_flow) {
            // The route argument 3 matches the 科目三 guide named on this card.
            navController.navigate("exam_guide/3")
        }
        Spacer(Modifier.height(10.dp))
        TabGuideCard("灯光模拟", "${TrainingCatalog.lightScenarios.size} 组夜间场景", R.drawable.ic_tab_light) {
            navController.navigate("light_sim")
        }
        // 按阶段（tag）分组，组内保持目录顺序。
        projects.groupBy { it.tag }.forEach { (phase, group) ->
            Spacer(Modifier.height(18.dp))
            TrainingSection(phase, "${group.size} 项")
            Spacer(Modifier.height(10.dp))
            // The row number is the project's position in the whole catalog, found by indexOf, not
            // its place within the group, so if a tag's projects are not adjacent in the catalog
            // the numbers inside one group can skip; each project also needs at least one point,
            // since first() throws on an empty list.
            group.forEach { project ->
                TabProjectRow(projects.indexOf(project) + 1, project.name, project.points.first()) {
                    navController.navigate("road_project/${project.id}")
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        TrainingCaption("口令顺序以当地考场语音播报为准。", Modifier.padding(horizontal = 20.dp))
        Spacer(Modifier.height(28.dp))
    }
}
