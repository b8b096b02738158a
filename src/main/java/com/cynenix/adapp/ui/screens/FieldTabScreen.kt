package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.cynenix.adapp.R
import com.cynenix.adapp.data.training.TrainingCatalog
import com.cynenix.adapp.ui.theme.cardBorder
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.primarySoft
import com.cynenix.adapp.ui.theme.textArrow
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary

/** 底部"场地"：科目二的项目列表与考场须知。 */
@Composable
fun FieldTabScreen(navController: NavController) {
    val projects = TrainingCatalog.fieldProjects
    Column(Modifier.fillMaxSize().background(pageBackground).verticalScroll(rememberScrollState())) {
        TrainingPageHeader(title = "场地动线", subtitle = "科目二 · ${projects.size} 个项目 · 看轨迹记点位")
        TabGuideCard("科目二考场须知", "流程 · 规则 · 评判要点", R.drawable.ic_exam_rule) {
            navController.navigate("exam_guide/2")
        }
        Spacer(Modifier.height(18.dp))
        TrainingSection("场地项目", "点开看动线与分步口令")
        Spacer(Modifier.height(10.dp))
        projects.forEachIndexed { index, project ->
            TabProjectRow(index + 1, project.name, "${project.subtitle} · 建议 ${project.suggestedMinutes} 分钟") {
                navController.navigate("field_project/${project.id}")
            }
        }
        Spacer(Modifier.height(8.dp))
        TrainingCaption("点位为通用示意，以所在考场标线与教练要求为准。", Modifier.padding(horizontal = 20.dp))
        Spacer(Modifier.height(28.dp))
    }
}

/** 场地/路考页顶部的考场须知入口。 */
@Composable
internal fun TabGuideCard(title: String, hint: String, iconRes: Int, onClick: () -> Unit) {
    TrainingCard(modifier = Modifier.padding(horizontal = 20.dp), onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(38.dp).clip(RoundedCornerShape(12.dp)).background(primarySoft),
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = title,
                    modifier = Modifier.size(20.dp),
                    colorFilter = ColorFilter.tint(primary),
                )
            }
            Spacer(Modifier.width(11.dp))
            Column(Modifier.weight(1f)) {
                Text(title, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(3.dp))
                Text(hint, color = textHint, fontSize = 10.sp)
            }
            Text("›", color = textArrow, fontSize = 18.sp)
        }
    }
}

/** 项目行：序号 + 名称 + 说明。 */
@Composable
internal fun TabProjectRow(number: Int, name: String, detail: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(bottom = 10.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(cardSurface)
            .border(1.dp, cardBorder, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(26.dp).clip(RoundedCornerShape(9.dp)).background(primarySoft),
            contentAlignment = Alignment.Center,
        ) {
            Text("$number", color = primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(11.dp))
        Column(Modifier.weight(1f)) {
            Text(name, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(3.dp))
            Text(detail, color = textHint, fontSize = 10.sp, maxLines = 1)
        }
        Text("›", color = textArrow, fontSize = 18.sp)
    }
}
