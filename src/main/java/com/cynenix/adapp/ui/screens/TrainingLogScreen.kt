/*
 * Shows the training log: summary figures, a seven-day bar chart, frequent issue tags and the list
 * of entries, plus a dialog for adding and editing an entry. All data comes from TrainingLogStore,
 * and the screen subscribes to the store's update event through EventBus, using a counter as the
 * key for its reads. Changes made through add, update or delete therefore reach the screen only
 * through that event. The editing state decides whether the dialog shows, and TrainingLogEditor
 * works on its own copy of the entry until saving hands it back to the store.
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.cynenix.adapp.data.training.TRAINING_ISSUE_TAGS
import com.cynenix.adapp.data.training.TrainingCatalog
import com.cynenix.adapp.service.TrainingLogEntry
import com.cynenix.adapp.service.TrainingLogStore
import com.cynenix.adapp.ui.theme.cardBorder
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.error
import com.cynenix.adapp.ui.theme.gold
import com.cynenix.adapp.ui.theme.goldSoft
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.primarySoft
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary
import com.cynenix.adapp.util.EventBus

/**
 * 练车日志：汇总、近 7 天、高频问题，下面是按时间倒序的记录；可新增、编辑、删除。
 */
@Composable
fun TrainingLogScreen(navController: NavController) {
    // Bumped by every "training_log_updated" event; everything below is re-read from the store.
    var refreshTick by remember { mutableIntStateOf(0) }
    // The listener instance registered here is also handed to TrainingLogListenerDisposable, which
    // the effect returns as its dispose result; keying on Unit registers it once for the screen's
    // whole stay in composition.
    DisposableEffect(Unit) {
        val listener: (Any?) -> Unit = { refreshTick += 1 }
        EventBus.on(TrainingLogStore.EVENT_UPDATED, listener)
        TrainingLogListenerDisposable(listener)
    }
    // These four reads are remembered against refreshTick, so they run again only after an update
    // event; the add, update and delete calls below never change refreshTick themselves.
    val entries = remember(refreshTick) { TrainingLogStore.all() }
    val recent = remember(refreshTick) { TrainingLogStore.recentDays(7) }
    val issues = remember(refreshTick) { TrainingLogStore.issueRanks() }
    val streak = remember(refreshTick) { TrainingLogStore.streakDays() }
    // null = no editor; an entry with a fresh id = adding; an existing entry = editing it.
    var editing by remember { mutableStateOf<TrainingLogEntry?>(null) }

    Column(Modifier.fillMaxSize().background(pageBackground)) {
        TrainingPageHeader(
            title = "练车日志",
            subtitle = "每次练完记一笔，问题会自动汇总",
            onBack = { navController.popBackStack() },
        )
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 30.dp)) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp)
                    .clip(RoundedCornerShape(16.dp)).background(cardSurface)
                    .border(1.dp, cardBorder, RoundedCornerShape(16.dp)).padding(vertical = 14.dp),
            ) {
                // totalMinutes and trainingDays are not remembered, so unlike the count and streak
                // beside them they are read from the store on every recomposition.
                TrainingStat(entries.size.toString(), "累计次数", Modifier.weight(1f))
                TrainingStat(TrainingLogStore.totalMinutes().toString(), "累计分钟", Modifier.weight(1f))
                TrainingStat(TrainingLogStore.trainingDays().toString(), "练车天数", Modifier.weight(1f))
                TrainingStat(streak.toString(), "连续天数", Modifier.weight(1f))
            }

            Spacer(Modifier.height(18.dp))
            // recent is a list of date and count pairs, and the hint adds up the counts, so days
            // with 1, 0 and 2 entries show 共 3 次.
            TrainingSection("近 7 天", "共 ${recent.sumOf { it.second }} 次")
            Spacer(Modifier.height(8.dp))
            TrainingCard(Modifier.padding(horizontal = 20.dp)) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
                    // coerceAtLeast(1) keeps the divisor above zero when all seven days are empty
                    // or recent itself is empty.
                    val max = (recent.maxOfOrNull { it.second } ?: 0).coerceAtLeast(1)
                    recent.forEach { (date, count) ->
                        Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("$count", color = if (count > 0) primary else textHint, fontSize = 10.sp)
                            Spacer(Modifier.height(4.dp))
                            // Bar height is 4 + 56 * count / max in integer dp, so the busiest day
                            // is 60dp and an empty day a 4dp stub; with max 3, a count of 2 gives
                            // 4 + 112 / 3 = 41dp.
                            Box(
                                Modifier.width(14.dp).height((4 + 56 * count / max).dp)
                                    .clip(RoundedCornerShape(4.dp)).background(if (count > 0) primary else primarySoft)
                            )
                            Spacer(Modifier.height(4.dp))
                            // Only the last five characters of each date string are shown under
                            // its bar.
                            Text(date.takeLast(5), color = textHint, fontSize = 9.sp)
                        }
                    }
                }
            }

            Spacer(Modifier.height(18.dp))
            TrainingSection("高频问题")
            Spacer(Modifier.height(8.dp))
            // issues holds tag and count pairs, and each chip reads tag × count.
            if (issues.isEmpty()) {
                TrainingCaption("记录时选上问题标签，这里会列出最常出现的几项。", Modifier.padding(horizontal = 20.dp))
            } else {
                Row(Modifier.padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    issues.forEach { (tag, count) -> InfoChip("$tag × $count", gold, goldSoft) }
                }
            }

            Spacer(Modifier.height(18.dp))
            Row(Modifier.fillMaxWidth().padding(end = 20.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f)) { TrainingSection("练车记录", "${entries.size} 条") }
                Text(
                    "+ 记一笔",
                    Modifier.clip(RoundedCornerShape(12.dp)).background(primary)
                        .clickable {
                            // A new entry starts on today's date with the first field project and
                            // that project's suggested minutes, and first() requires fieldProjects
                            // to be non-empty. No id is passed, so the entry keeps the
                            // constructor's default id, which isNew below compares with the stored
                            // ids.
                            val first = TrainingCatalog.fieldProjects.first()
                            editing = TrainingLogEntry(
                                date = TrainingLogStore.todayText(), projectId = first.id,
                                projectName = first.name, minutes = first.suggestedMinutes,
                            )
                        }
                        .padding(horizontal = 14.dp, vertical = 7.dp),
                    color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                )
            }
            Spacer(Modifier.height(8.dp))
            if (entries.isEmpty()) {
                TrainingCaption("还没有记录，练完一项点右上角记一笔。", Modifier.padding(horizontal = 20.dp))
            }
            // Tapping a card opens the editor on that stored entry, which isNew then reports as an
            // edit.
            entries.forEach { entry ->
                TrainingCard(Modifier.padding(horizontal = 20.dp).padding(bottom = 10.dp), onClick = { editing = entry }) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(entry.projectName, Modifier.weight(1f), color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        // The inner clickable takes the tap, so 删除 deletes at once without also
                        // opening the editor, and there is no confirmation step.
                        Text(
                            "删除",
                            Modifier.clickable { TrainingLogStore.delete(entry.id) }.padding(4.dp),
                            color = error, fontSize = 11.sp,
                        )
                    }
                    Spacer(Modifier.height(4.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("${entry.date} · ${entry.minutes} 分钟", color = textHint, fontSize = 11.sp)
                        // The tag chip and the note appear only when non-blank, so an entry saved
                        // with its tag cleared shows just its date and minutes.
                        if (entry.issueTag.isNotBlank()) {
                            Spacer(Modifier.width(8.dp))
                            InfoChip(entry.issueTag, gold, goldSoft)
                        }
                    }
                    if (entry.note.isNotBlank()) {
                        Spacer(Modifier.height(6.dp))
                        Text(entry.note, color = textSecondary, fontSize = 11.sp, lineHeight = 17.sp)
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            TrainingCaption("日志只保存在本机，不上传。", Modifier.padding(horizontal = 20.dp))
        }
    }

    // isNew depends on whether any loaded entry has the same id; onSave routes to add or update
    // and closes the dialog, while the list itself changes only when an update event bumps
    // refreshTick.
    editing?.let { start ->
        TrainingLogEditor(
            start = start,
            isNew = entries.none { it.id == start.id },
            onDismiss = { editing = null },
            onSave = { entry, isNew ->
                if (isNew) TrainingLogStore.add(entry) else TrainingLogStore.update(entry)
                editing = null
            },
        )
    }
}

/** 记录编辑弹窗：项目、时长、问题标签、备注。 */
@Composable
private fun TrainingLogEditor(
    start: TrainingLogEntry,
    isNew: Boolean,
    onDismiss: () -> Unit,
    onSave: (TrainingLogEntry, Boolean) -> Unit,
) {
    // The dialog edits a local copy, so the caller's entry stays untouched until 保存, and
    // dismissing or 取消 discards the copy. Minutes are held as text so the field can be empty while
    // typing.
    var entry by remember { mutableStateOf(start) }
    var minutesText by remember { mutableStateOf(start.minutes.toString()) }
    // Field projects come first, then road projects, and the chips follow that order.
    val projects = TrainingCatalog.fieldProjects.map { it.id to it.name } +
        TrainingCatalog.roadProjects.map { it.id to it.name }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (isNew) "记一笔" else "编辑记录", fontSize = 17.sp, fontWeight = FontWeight.Bold) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text("项目", color = textPrimary, fontSize = 12.sp)
                Spacer(Modifier.height(6.dp))
                // indexOfFirst gives -1 when the entry's projectId is in neither catalog list, and
                // then no project chip is highlighted until one is tapped.
                EditorChips(projects.map { it.second }, projects.indexOfFirst { it.first == entry.projectId }) {
                    entry = entry.copy(projectId = projects[it].first, projectName = projects[it].second)
                }
                Spacer(Modifier.height(10.dp))
                // take(3) caps the value at 999 minutes, and a paste such as 1a2 becomes 12.
                OutlinedTextField(
                    value = minutesText,
                    // Only digits are kept; an empty field saves as 0 minutes.
                    onValueChange = { minutesText = it.filter(Char::isDigit).take(3) },
                    label = { Text("时长（分钟）", fontSize = 11.sp) },
                    singleLine = true,
                    textStyle = TextStyle(fontSize = 13.sp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                Spacer(Modifier.height(10.dp))
                // An empty issueTag is not found by indexOf, which gives -1, so a tagless entry
                // starts with no tag chip highlighted.
                Text("问题标签", color = textPrimary, fontSize = 12.sp)
                Spacer(Modifier.height(6.dp))
                // Tapping the selected tag again clears it.
                EditorChips(TRAINING_ISSUE_TAGS, TRAINING_ISSUE_TAGS.indexOf(entry.issueTag)) {
                    val tag = TRAINING_ISSUE_TAGS[it]
                    entry = entry.copy(issueTag = if (entry.issueTag == tag) "" else tag)
                }
                Spacer(Modifier.height(10.dp))
                // Notes are cut to their first 200 characters on every change, pastes included.
                OutlinedTextField(
                    value = entry.note,
                    onValueChange = { entry = entry.copy(note = it.take(200)) },
                    label = { Text("备注", fontSize = 11.sp) },
                    textStyle = TextStyle(fontSize = 13.sp),
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(entry.copy(minutes = minutesText.toIntOrNull() ?: 0), isNew) }) {
                Text("保存", color = primary)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消", color = textSecondary) } },
    )
}

/** 一行可横向滑动的单选标签。 */
@Composable
private fun EditorChips(items: List<String>, selected: Int, onClick: (Int) -> Unit) {
    // selected is matched by index, so -1 or any other index outside items leaves every chip
    // unhighlighted; onClick passes the tapped index, and the caller decides what it means, such
    // as clearing a tag.
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        items.forEachIndexed { index, item ->
            val on = index == selected
            Text(
                item,
                Modifier.clip(RoundedCornerShape(10.dp)).background(if (on) primary else primarySoft)
                    .clickable { onClick(index) }.padding(horizontal = 10.dp, vertical = 6.dp),
                color = if (on) Color.White else textSecondary, fontSize = 11.sp,
            )
        }
    }
}
