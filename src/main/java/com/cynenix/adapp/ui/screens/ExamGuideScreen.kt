package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.cynenix.adapp.data.training.ExamGuides
import com.cynenix.adapp.ui.theme.cardBorder
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.gold
import com.cynenix.adapp.ui.theme.goldSoft
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.primarySoft
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary

/**
 * 考场须知：合格线与规则要点在上，分节条目在下，文末提示收尾。
 * subjectType 为 3 时是科目三，其余为科目二（见 [ExamGuides.of]）。
 */
@Composable
fun ExamGuideScreen(navController: NavController, subjectType: Int) {
    val guide = remember(subjectType) { ExamGuides.of(subjectType) }
    Column(Modifier.fillMaxSize().background(pageBackground)) {
        TrainingPageHeader(
            title = guide.title,
            subtitle = guide.subtitle,
            onBack = { navController.popBackStack() },
        )
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 30.dp)) {
            TrainingCard(Modifier.padding(horizontal = 20.dp)) {
                InfoChip("合格标准", textPrimary, goldSoft)
                Spacer(Modifier.height(8.dp))
                Text(guide.passLine, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold, lineHeight = 21.sp)
                Spacer(Modifier.height(10.dp))
                Row {
                    guide.summary.forEachIndexed { i, s ->
                        if (i > 0) Spacer(Modifier.width(6.dp))
                        InfoChip(s, primary, primarySoft)
                    }
                }
            }
            guide.sections.forEach { section ->
                Spacer(Modifier.height(18.dp))
                TrainingSection(section.title, section.subtitle)
                Spacer(Modifier.height(8.dp))
                Column(
                    Modifier.fillMaxWidth().padding(horizontal = 20.dp)
                        .clip(RoundedCornerShape(16.dp)).background(cardSurface)
                        .border(1.dp, cardBorder, RoundedCornerShape(16.dp)).padding(16.dp),
                ) {
                    section.items.forEachIndexed { i, item ->
                        if (i > 0) {
                            Spacer(Modifier.height(10.dp))
                            TrainingDivider()
                            Spacer(Modifier.height(10.dp))
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(Modifier.size(5.dp).clip(RoundedCornerShape(3.dp)).background(gold))
                            Spacer(Modifier.width(8.dp))
                            Text(item.title, color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            // appliesTo marks an item that applies only to one licence class, e.g. C2.
                            item.appliesTo?.let {
                                Spacer(Modifier.width(6.dp))
                                InfoChip(it, gold, goldSoft)
                            }
                        }
                        Spacer(Modifier.height(5.dp))
                        Text(item.detail, color = textSecondary, fontSize = 11.sp, lineHeight = 17.sp)
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            TrainingCaption(guide.footnote, Modifier.padding(horizontal = 20.dp))
            Spacer(Modifier.height(8.dp))
        }
    }
}
