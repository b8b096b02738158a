/*
 * Shows the question-screen settings and writes each change straight to Prefs. The auto-next
 * switch and the theme segments save on every change, while the font slider keeps its value in
 * local state during a drag and saves only when the drag ends. All three values are read from
 * Prefs once, when the screen enters composition, and are not read again while it stays.
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.util.Prefs

/** Theme keys as the question screen's settings dialog stores them, in segment order. */
private val THEME_KEYS = listOf("standard", "eye", "night")

/**
 * 答题页设置：与答题页设置弹窗读写同一组 Prefs 键和取值，
 * 改动即时保存，下次进入答题页生效。
 */
@Composable
fun SettingsScreen(navController: NavController) {
    // Same defaults as QuestionScreen reads: off, slider position 50 of 0..100, "standard".
    var autoNext by remember { mutableStateOf(Prefs.getBoolean("setting_auto_next", false)) }
    // The slider works on a Float while Prefs stores an Int, so the stored value is widened here
    // and truncated back on save.
    var fontScale by remember { mutableFloatStateOf(Prefs.getInt("setting_font_scale", 50).toFloat()) }
    var theme by remember { mutableStateOf(Prefs.getString("setting_theme", "standard")) }

    Column(Modifier.fillMaxSize().background(pageBackground)) {
        TrainingPageHeader(
            title = "设置",
            subtitle = "答题页的跳转、字号与主题",
            onBack = { navController.popBackStack() },
        )
        Column(Modifier.fillMaxWidth().padding(top = 6.dp)) {
            TrainingSection("答题")
            Spacer(Modifier.height(8.dp))
            TrainingCard(Modifier.padding(horizontal = 20.dp)) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("答对自动跳转下一题", Modifier.weight(1f), color = textPrimary, fontSize = 13.sp)
                    // Updating the local state and Prefs in the same callback keeps the switch and
                    // the stored value in step.
                    Switch(
                        checked = autoNext,
                        onCheckedChange = { autoNext = it; Prefs.putBoolean("setting_auto_next", it) },
                        colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = primary),
                    )
                }
                Spacer(Modifier.height(10.dp))
                TrainingDivider()
                Spacer(Modifier.height(10.dp))
                Text("字号调节", color = textPrimary, fontSize = 13.sp)
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("A", color = textHint, fontSize = 12.sp)
                    // Dragging only moves the local value; onValueChangeFinished stores
                    // fontScale.toInt(), so a release at 62.7 saves 62.
                    Slider(
                        value = fontScale,
                        onValueChange = { fontScale = it },
                        onValueChangeFinished = { Prefs.putInt("setting_font_scale", fontScale.toInt()) },
                        modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                        valueRange = 0f..100f,
                        colors = SliderDefaults.colors(thumbColor = primary, activeTrackColor = primary),
                    )
                    Text("A", color = textHint, fontSize = 18.sp)
                }
                Spacer(Modifier.height(10.dp))
                TrainingDivider()
                Spacer(Modifier.height(10.dp))
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("主题选择", Modifier.weight(1f), color = textPrimary, fontSize = 13.sp)
                    // An unknown stored value shows as 标准, the palette the question screen falls back to.
                    TrainingSegmented(listOf("标准", "护眼", "夜间"), THEME_KEYS.indexOf(theme).coerceAtLeast(0)) {
                        // The segment index maps straight into THEME_KEYS, so the label list above
                        // and THEME_KEYS must keep the same length and order: tapping 护眼, index 1,
                        // stores eye.
                        theme = THEME_KEYS[it]
                        Prefs.putString("setting_theme", theme)
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            TrainingCaption("设置保存在本机，下次进入答题页时生效。", Modifier.padding(horizontal = 20.dp))
        }
    }
}
