/*
 * Provides the shared building blocks of the training pages: a page header with an optional back
 * button, section titles, a bordered card that can be clickable, captions, stat cells, a segmented
 * selector, a divider and a small chip. Each takes plain strings, colours and callbacks and draws
 * with the theme colours. None of them keeps state of its own, so selection and values stay with
 * the caller.
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cynenix.adapp.ui.theme.cardBorder
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.divider
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary

/** 考前清单的一项：id 作为 Prefs 勾选键（check_id）。 */
internal data class ChecklistItem(val id: String, val text: String)

/** 训练类页面的页头：返回键（可无）+ 标题 + 副标题。 */
@Composable
fun TrainingPageHeader(title: String, subtitle: String? = null, onBack: (() -> Unit)? = null) {
    /**
     * statusBarsPadding comes before the fixed padding, so the header first clears the status bar
     * and then adds its own 14dp top gap.
     */
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(start = 20.dp, top = 14.dp, end = 20.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without onBack the back button and its 12dp spacer are left out entirely, so the title
        // starts at the 20dp start padding.
        if (onBack != null) {
            // clip comes before background and clickable, so the fill and the press feedback both
            // follow the 12dp rounded shape.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(cardSurface)
                    .border(1.dp, cardBorder, RoundedCornerShape(12.dp))
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Text("‹", color = textPrimary, fontSize = 22.sp)
            }
            Spacer(Modifier.width(12.dp))
        }
        Column(Modifier.weight(1f)) {
            Text(title, color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // Both null and an empty string hide the subtitle together with its 2dp gap.
            if (!subtitle.isNullOrEmpty()) {
                Spacer(Modifier.height(2.dp))
                Text(subtitle, color = textHint, fontSize = 11.sp)
            }
        }
    }
}

/** 分区标题，右侧可带一句提示。 */
@Composable
fun TrainingSection(title: String, hint: String? = null) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(width = 4.dp, height = 14.dp).clip(RoundedCornerShape(2.dp)).background(primary))
        Spacer(Modifier.width(8.dp))
        Text(title, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // Only null hides the hint; an empty hint still adds an empty Text.
        if (hint != null) Text(hint, color = textHint, fontSize = 11.sp)
    }
}

/** 白底圆角卡片；有 onClick 时整卡可点。 */
@Composable
fun TrainingCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier is applied outside the card, so padding passed in becomes space around
    // the border that does not respond to taps; clickable comes after clip and border but before
    // the 16dp inner padding, so the whole rounded card, padding included, takes the tap.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(cardSurface)
            .border(1.dp, cardBorder, RoundedCornerShape(16.dp))
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(16.dp),
        content = content,
    )
}

/** 页脚说明等小字。 */
@Composable
fun TrainingCaption(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier = modifier, color = textHint, fontSize = 10.sp, lineHeight = 15.sp)
}

/** 统计格：大号数值 + 标签。 */
@Composable
fun TrainingStat(value: String, label: String, modifier: Modifier = Modifier) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(2.dp))
        Text(label, color = textHint, fontSize = 10.sp)
    }
}

/** 分段切换：选中项为主色底白字。 */
@Composable
fun TrainingSegmented(options: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(cardSurface)
            .border(1.dp, cardBorder, RoundedCornerShape(12.dp))
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // selected is compared against each index, so a value outside 0 until options.size
        // highlights no segment; onSelect reports the tapped index, and the caller decides whether
        // to change selected.
        options.forEachIndexed { index, option ->
            val isSelected = index == selected
            // The 9dp corners equal the container's 12dp radius less its 3dp padding, so the
            // highlight's curve runs parallel to the border.
            Text(
                option,
                modifier = Modifier
                    .clip(RoundedCornerShape(9.dp))
                    .background(if (isSelected) primary else Color.Transparent)
                    .clickable { onSelect(index) }
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                color = if (isSelected) Color.White else textSecondary,
                fontSize = 12.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}

/** 卡片内的细分隔线。 */
@Composable
fun TrainingDivider() {
    Box(Modifier.fillMaxWidth().height(1.dp).background(divider))
}

/** 小标签：圆角底色 + 文字。 */
@Composable
fun InfoChip(text: String, textColor: Color, bg: Color) {
    // clip before background gives the chip its 8dp rounded fill, and the padding, applied last,
    // surrounds the text inside that fill.
    Text(
        text,
        modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(bg).padding(horizontal = 8.dp, vertical = 3.dp),
        color = textColor,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
    )
}
