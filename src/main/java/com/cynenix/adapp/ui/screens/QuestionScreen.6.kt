package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cynenix.adapp.ui.theme.primary

// Settings panel: a rounded card with a title and close button, an auto-advance switch,
// a font-size slider and theme chips.
@Composable
fun QuestionSettingsPanel(
    panelColor: Color,
    textColor: Color,
    accentColor: Color,
    dismissState: MutableState<Boolean>,
    autoAdvanceState: MutableState<Boolean>,
    fontScaleState: MutableState<Float>,
    themeState: MutableState<String>
) {
    // The card spans 86% of the parent width, leaving a margin on both sides.
    Box(
        modifier = Modifier
            .fillMaxWidth(0.86f)
            .clip(RoundedCornerShape(16.dp))
            .background(panelColor)
    ) {
        Column(modifier = Modifier.padding(horizontal = 24.dp, vertical = 20.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The weighted title takes the leftover width, which pushes the close button to
                // the right edge.
                Text("设置", modifier = Modifier.weight(1f), color = textColor, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // Closing only sets dismissState to true; the panel never hides itself, so the
                // caller must react to the flag and reset it before the next opening.
                Text(
                    "×",
                    modifier = Modifier
                        .size(36.dp)
                        .clickable { dismissState.value = true },
                    color = accentColor,
                    fontSize = 24.sp,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(Modifier.height(18.dp))
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("答对自动跳转下一题", modifier = Modifier.weight(1f), color = textColor, fontSize = 15.sp)
                Switch(
                    checked = autoAdvanceState.value,
                    onCheckedChange = { autoAdvanceState.value = it },
                    colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = primary)
                )
            }
            Spacer(Modifier.height(12.dp))
            Text("字号调节", color = textColor, fontSize = 15.sp)
            Spacer(Modifier.height(4.dp))
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("A", color = accentColor, fontSize = 12.sp)
                // Writes go straight to the shared state on every drag step, so anything reading
                // fontScaleState recomposes continuously while the thumb moves.
                Slider(
                    value = fontScaleState.value,
                    onValueChange = { fontScaleState.value = it },
                    modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                    valueRange = MIN_FONT_SLIDER..MAX_FONT_SLIDER,
                    colors = SliderDefaults.colors(thumbColor = primary, activeTrackColor = primary)
                )
                Text("A", color = accentColor, fontSize = 18.sp)
            }
            Spacer(Modifier.height(12.dp))
            Text("主题选择", color = textColor, fontSize = 15.sp)
            Spacer(Modifier.height(10.dp))
            // Equal weights give the three chips the same width whatever their label length.
            Row(modifier = Modifier.fillMaxWidth()) {
                // themeState receives the key string ("standard", "eye" or "night"), never the
                // visible label, so renaming a label is safe but changing a key changes what is
                // stored.
                ThemeChip("标准", "standard", themeState.value, { themeState.value = it }, Modifier.weight(1f))
                Spacer(Modifier.width(10.dp))
                ThemeChip("护眼", "eye", themeState.value, { themeState.value = it }, Modifier.weight(1f))
                Spacer(Modifier.width(10.dp))
                ThemeChip("夜间", "night", themeState.value, { themeState.value = it }, Modifier.weight(1f))
            }
        }
    }
}

/**
 * The slider stores a raw position from 0 to 100 in fontScaleState, not a size multiplier, so
 * readers must map it to a text scale themselves.
 */
private const val MIN_FONT_SLIDER = 0f

private const val MAX_FONT_SLIDER = 100f
