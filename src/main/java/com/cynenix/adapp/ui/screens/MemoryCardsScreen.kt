/*
 * Shows the memory-card study screen, with cards grouped into topics taken from
 * MemoryCards.categories. A remembered tab index is written only by the chip row and read by
 * everything below it, so tapping a chip recomposes the topic header and the card list for that
 * topic. The top header shows totals across all topics and pops the back stack on back. Each card
 * has a zero-padded number badge, a cue and an explanation, and a footnote caption ends the
 * scrolling list.
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.cynenix.adapp.data.training.MemoryCards
import com.cynenix.adapp.ui.theme.cardBorder
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.gold
import com.cynenix.adapp.ui.theme.goldSoft
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.primarySoft
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary

@Composable
fun MemoryCardsScreen(navController: NavController) {
    // tab starts at 0 and is only set to indexes produced by forEachIndexed over the same list, so
    // the lookup on the next line stays in range as long as categories is not empty.
    var tab by remember { mutableIntStateOf(0) }
    val category = MemoryCards.categories[tab]
    // Adds up the card counts of every topic; for example, topics of 5, 8 and 3 cards show 16 in
    // the subtitle.
    val totalCards = MemoryCards.categories.sumOf { it.cards.size }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground),
    ) {
        // Back pops a single entry from the navigation stack.
        TrainingPageHeader(
            title = "记忆卡",
            subtitle = "${MemoryCards.categories.size} 个主题 · $totalCards 张卡 · 考前翻一遍",
            onBack = { navController.popBackStack() },
        )

        // 主题切换
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 4.dp),
        ) {
            // Each chip compares its own index with tab to choose colours and weight, and a click
            // writes that index back into tab.
            MemoryCards.categories.forEachIndexed { index, item ->
                val active = index == tab
                // Modifier order matters: the outer end padding spaces the chips apart, clip comes
                // before background so the fill is rounded, and the last padding sits inside the
                // clickable area.
                Box(
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .clip(RoundedCornerShape(9.dp))
                        .background(if (active) primary else cardSurface)
                        .border(1.dp, if (active) primary else cardBorder, RoundedCornerShape(9.dp))
                        .clickable { tab = index }
                        .padding(horizontal = 13.dp, vertical = 7.dp),
                ) {
                    Text(
                        item.title,
                        color = if (active) Color.White else textSecondary,
                        fontSize = 12.sp,
                        fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
                    )
                }
            }
        }

        // This column fills the space under the fixed chip row and scrolls on its own. Its scroll
        // state is remembered at one call site for every tab, so switching topics keeps the
        // current scroll offset.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(bottom = 30.dp),
        ) {
            Spacer(Modifier.height(10.dp))
            // 主题卡头
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the title and subtitle all leftover width, which pins the card
                // count to the right edge.
                Column(Modifier.weight(1f)) {
                    Text(category.title, color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(2.dp))
                    Text(category.subtitle, color = textHint, fontSize = 10.sp)
                }
                Text(
                    "${category.cards.size} 张",
                    color = textHint,
                    fontSize = 10.sp,
                )
            }
            Spacer(Modifier.height(12.dp))

            // index is 0-based, while n is the 1-based number shown in the badge.
            category.cards.forEachIndexed { index, card ->
                val n = index + 1
                // index % 3 == 1 picks gold for indexes 1, 4 and 7 (badges 02, 05 and 08), and all
                // other cards use primary; soft follows the same rule.
                val accent = if (index % 3 == 1) gold else primary
                val soft = if (index % 3 == 1) goldSoft else primarySoft
                // The first two paddings set the gap around each card, and the final
                // padding(15.dp) insets its content inside the rounded border.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .padding(bottom = 10.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(cardSurface)
                        .border(1.dp, cardBorder, RoundedCornerShape(16.dp))
                        .padding(15.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Box(
                        modifier = Modifier
                            .size(30.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(soft),
                        contentAlignment = Alignment.Center,
                    ) {
                        // padStart pads only up to two characters, so 3 shows as "03" and 12 stays
                        // "12".
                        Text(
                            n.toString().padStart(2, '0'),
                            color = accent,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    Spacer(Modifier.width(11.dp))
                    // The weight lets cue and explanation wrap within the width left after the
                    // badge and spacer.
                    Column(Modifier.weight(1f)) {
                        Text(
                            card.cue,
                            color = textPrimary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Spacer(Modifier.height(5.dp))
                        Text(
                            card.explain,
                            color = textSecondary,
                            fontSize = 11.sp,
                            lineHeight = 17.sp,
                        )
                    }
                }
            }

            Spacer(Modifier.height(8.dp))
            // The footnote sits at the end of the scrolling column, so it shows only after
            // scrolling past the last card.
            TrainingCaption(
                MemoryCards.FOOTNOTE,
                Modifier.padding(horizontal = 22.dp),
            )
        }
    }
}
