/*
 * Renders a fixed pre-exam checklist in grouped cards and stores each item's checked flag in Prefs
 * under "check_" plus the item id. Each row keeps its own remembered flag, seeded from Prefs. A
 * click flips the row's flag, writes it back, and then bumps a shared refresh counter. That bump
 * makes the header recount every stored flag, so the summary stays in step with the rows.
 */
package com.cynenix.adapp.ui.screens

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.cynenix.adapp.ui.theme.cardBorder
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.divider
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.util.Prefs

/**
 * Item ids become Prefs keys, so they must be unique across all groups: two items sharing an id
 * would read and write one flag. Renaming an id loses that item's stored state. The groups hold
 * 4+5+5+5+3 = 22 items.
 */
private val CHECKLIST = listOf(
    ChecklistGroup("证件与材料", listOf(
        ChecklistItem("id_card", "身份证原件（有效期内）"),
        ChecklistItem("appointment", "考试预约凭证或预约成功短信"),
        ChecklistItem("photo", "按考场要求准备的照片或学员卡"),
        ChecklistItem("fee", "确认考试费用已缴清"),
    )),
    ChecklistGroup("到场与候考", listOf(
        ChecklistItem("arrive", "提前 30 分钟到达考场"),
        ChecklistItem("location", "确认考场地址与入口，别跑错校区"),
        ChecklistItem("sign", "完成签到与身份核验"),
        ChecklistItem("wait", "候考区等待叫号，注意听广播"),
        ChecklistItem("phone", "手机按考场要求存放或关闭"),
    )),
    ChecklistGroup("着装与状态", listOf(
        ChecklistItem("shoes", "穿平底鞋，不穿拖鞋、高跟鞋"),
        ChecklistItem("clothes", "衣着宽松，不影响踩踏板和打方向"),
        ChecklistItem("hair", "长发扎起，不遮挡视线"),
        ChecklistItem("rest", "考前一晚保证睡眠，不空腹不饱腹"),
        ChecklistItem("mind", "上车前深呼吸，按平时节奏做"),
    )),
    ChecklistGroup("上车准备", listOf(
        ChecklistItem("seat", "调整座椅前后与靠背，踩得死离合和刹车"),
        ChecklistItem("mirror", "调左右后视镜，能看到后轮与边线"),
        ChecklistItem("belt", "系好安全带，确认卡扣到位"),
        ChecklistItem("gear", "确认空挡、手刹拉起"),
        ChecklistItem("report", "按考官要求报告准备完毕"),
    )),
    ChecklistGroup("考场注意", listOf(
        ChecklistItem("quiet", "车内保持安静，听清语音指令再动作"),
        ChecklistItem("score", "有异议当场提出，结束后签字确认"),
        ChecklistItem("weather", "雨天注意路面湿滑，提前减速"),
    )),
)

@Composable
fun PreExamChecklistScreen(navController: NavController) {
    // Bumped on every toggle so the checked count is recomputed from Prefs
    var refresh by remember { mutableStateOf(0) }
    // Flattened in group order and rebuilt on every recomposition; its size (22) is the total
    // shown in the header.
    val allItems = CHECKLIST.flatMap { it.items }
    // Keyed on refresh, so the count is re-read from Prefs only when refresh changes, for example
    // from 0 to 1 after a click, and not on every recomposition.
    val checked = remember(refresh) { allItems.count { Prefs.getBoolean("check_${it.id}", false) } }
    Column(Modifier.fillMaxSize().background(pageBackground)) {
        // The back action pops this screen off the navigation stack.
        TrainingPageHeader(
            "考前清单",
            "共 ${allItems.size} 项 · 已勾选 $checked 项",
            { navController.popBackStack() },
        )
        // The padding comes after verticalScroll, so the 30dp bottom gap is part of the scrolled
        // content rather than a fixed margin.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 30.dp)) {
            CHECKLIST.forEach { group ->
                Spacer(Modifier.height(14.dp))
                TrainingSection(group.title)
                Spacer(Modifier.height(8.dp))
                Column(
                    Modifier.fillMaxWidth().padding(horizontal = 20.dp)
                        .clip(RoundedCornerShape(16.dp)).background(cardSurface)
                        .border(1.dp, cardBorder, RoundedCornerShape(16.dp))
                ) {
                    // Padding is applied before background, so each divider starts 44dp in from
                    // the left; the first row gets no divider above it.
                    group.items.forEachIndexed { index, item ->
                        if (index > 0) Box(Modifier.fillMaxWidth().height(1.dp).padding(start = 44.dp).background(divider))
                        // Prefs is read only on this row's first composition; after that, clicks
                        // update this state and Prefs together so they do not drift apart.
                        var isChecked by remember { mutableStateOf(Prefs.getBoolean("check_${item.id}", false)) }
                        // The click handler must persist the new value before incrementing
                        // refresh, because the recount in the header reads Prefs, not this state.
                        Row(
                            Modifier.fillMaxWidth()
                                .clickable { isChecked = !isChecked; Prefs.putBoolean("check_${item.id}", isChecked); refresh++ }
                                .padding(horizontal = 14.dp, vertical = 13.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // An 18dp box, filled and bordered with primary when checked; when
                            // unchecked it is transparent with a divider-colored border.
                            Box(
                                Modifier.size(18.dp).clip(RoundedCornerShape(6.dp))
                                    .background(if (isChecked) primary else Color.Transparent)
                                    .border(1.dp, if (isChecked) primary else divider, RoundedCornerShape(6.dp)),
                                contentAlignment = Alignment.Center,
                            ) {
                                if (isChecked) Text("✓", color = Color.White, fontSize = 11.sp)
                            }
                            Spacer(Modifier.width(10.dp))
                            // Checked items switch to the hint color so the items still open stand
                            // out.
                            Text(item.text, color = if (isChecked) textHint else textPrimary, fontSize = 12.sp, lineHeight = 18.sp)
                        }
                    }
                }
            }
            Spacer(Modifier.height(18.dp))
            // Closing note with spacing above and below, shown after the last group.
            TrainingCaption("清单内容为通用提醒，具体以当地车管所与考场要求为准。", Modifier.padding(horizontal = 20.dp))
            Spacer(Modifier.height(8.dp))
        }
    }
}
