/*
 * Runs a one-pass quiz over the scenarios in TrainingCatalog.lightScenarios and then shows a score
 * summary. LightSimScreen keeps all quiz state in remembered Compose state: the scene index, the
 * picked option, the correct count, the missed scenario ids and a finished flag. Each scene takes
 * one pick. Tapping a row locks the answer, updates the score and reveals the explanation, and the
 * bottom button either advances or sets finished. ResultBlock then gets the totals and missed ids,
 * looks each id up in the catalog again, and its reset callback clears every piece of state.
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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.cynenix.adapp.data.training.TrainingCatalog
import com.cynenix.adapp.ui.theme.cardBorder
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.error
import com.cynenix.adapp.ui.theme.gold
import com.cynenix.adapp.ui.theme.goldSoft
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.primaryDark
import com.cynenix.adapp.ui.theme.primarySoft
import com.cynenix.adapp.ui.theme.success
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary

// 灯光模拟：逐题呈现夜间场景和灯光操作选项，选完即判定，结束后汇总错题。
@Composable
fun LightSimScreen(navController: NavController) {
    // The list must be non-empty, because the quiz body indexes it directly with
    // scenarios[sceneIndex] and an empty list would throw on first composition.
    val scenarios = TrainingCatalog.lightScenarios
    val options = TrainingCatalog.lightOptions
    // Only the next button changes this, and only while it is below lastIndex, so it always stays
    // within 0..lastIndex.
    var sceneIndex by remember { mutableIntStateOf(0) }
    // Null means the current scene is unanswered. Any non-null value locks every row, colours the
    // answer and shows the explanation and next button.
    var selected by remember { mutableStateOf<String?>(null) }
    // Together with wrong.size, this always equals the number of scenes answered so far in this
    // run.
    var correct by remember { mutableIntStateOf(0) }
    // Holds the ids of missed scenarios in answer order. It is a state list so that adds and
    // clear() trigger recomposition. Each scene can be answered once per run, so an id appears at
    // most once unless the catalog repeats ids.
    val wrong = remember { mutableStateListOf<String>() }
    // Set only from the last scene's button, and it swaps the whole quiz body for ResultBlock.
    var finished by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground),
    ) {
        TrainingPageHeader(
            title = "灯光模拟",
            subtitle = "8 组夜间场景 · 先判断再对答案",
            onBack = { navController.popBackStack() },
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(bottom = 30.dp),
        ) {
            // wrong.toList() hands ResultBlock a copy, so clearing the state list on reset does
            // not change a list that is already being shown. The reset lambda must clear all five
            // values; leaving selected set would open scene 1 as already answered.
            if (finished) {
                ResultBlock(
                    total = scenarios.size,
                    correct = correct,
                    wrong = wrong.toList(),
                    onReset = {
                        sceneIndex = 0
                        selected = null
                        correct = 0
                        wrong.clear()
                        finished = false
                    },
                )
            } else {
                val current = scenarios[sceneIndex]
                Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The counter is 1-based. For example, index 0 of 8 scenes reads 第 1 / 8 题.
                    Text("第 ${sceneIndex + 1} / ${scenarios.size} 题", fontSize = 12.sp, color = primary, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.weight(1f))
                    // Counts only correct answers so far, not the scenes seen.
                    Text("答对 $correct 题", fontSize = 10.sp, color = textHint)
                }
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .height(5.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(primarySoft),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The fill is (sceneIndex + 1) / size. The third of 8 scenes gives 3/8 = 0.375
                    // of the track width, and the last scene reaches 1.0 before it is answered.
                    // toFloat() avoids integer division, which would give 0 for every scene but
                    // the last.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth((sceneIndex + 1).toFloat() / scenarios.size)
                            .height(5.dp)
                            .clip(RoundedCornerShape(3.dp))
                            .background(gold),
                    )
                }
                Spacer(Modifier.height(16.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .clip(RoundedCornerShape(22.dp))
                        .background(Brush.linearGradient(listOf(Color(0xFF2B4C82), primaryDark)))
                        .padding(20.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Column {
                        InfoChip("场景 ${sceneIndex + 1}", Color(0xFF1E2A3A), gold)
                        Spacer(Modifier.height(14.dp))
                        Text(
                            text = current.condition,
                            fontSize = 19.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.White,
                            lineHeight = 28.sp,
                        )
                        Spacer(Modifier.height(10.dp))
                        Text("该开哪种灯？", fontSize = 11.sp, color = Color.White.copy(alpha = 0.65f))
                    }
                }
                Spacer(Modifier.height(16.dp))
                TrainingSection("选择操作")
                Spacer(Modifier.height(8.dp))
                // The same option list is shown for every scene. current.light must equal one
                // option string exactly, or no row is ever marked correct.
                options.forEach { op ->
                    val isCorrectOpt = op == current.light
                    val isPicked = op == selected
                    // Before an answer, every row is plain. After an answer, the correct row gets
                    // a green tint and a wrongly picked row gets a red tint. The else branch
                    // catches the correct row while nothing is picked yet.
                    val bgColor = when {
                        !isCorrectOpt && !isPicked -> cardSurface
                        !isCorrectOpt && isPicked -> error.copy(alpha = 0.1f)
                        isCorrectOpt && selected != null -> success.copy(alpha = 0.12f)
                        else -> cardSurface
                    }
                    // isCorrectOpt is tested before isPicked, so a correct pick gets the success
                    // border, not the error one.
                    val borderColor = when {
                        selected == null -> cardBorder
                        isCorrectOpt -> success
                        isPicked -> error
                        else -> cardBorder
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp)
                            .padding(bottom = 8.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(bgColor)
                            .border(1.dp, borderColor, RoundedCornerShape(14.dp))
                            .clickable {
                                // This guard makes the first tap final. Later taps on any row
                                // change nothing, so a scene is scored exactly once.
                                if (selected == null) {
                                    selected = op
                                    // A wrong pick records the scenario id rather than the option
                                    // text, so ResultBlock can show the scenario's condition,
                                    // light and explanation later.
                                    if (isCorrectOpt) correct++ else wrong.add(current.id)
                                }
                            }
                            .padding(horizontal = 14.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The circle stays neutral until an answer is given. It then turns green
                        // on the correct row and red on a wrongly picked row.
                        Box(
                            modifier = Modifier
                                .size(20.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .background(
                                    when {
                                        selected == null -> primarySoft
                                        isCorrectOpt -> success
                                        isPicked -> error
                                        else -> primarySoft
                                    }
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The mark appears only on the correct row and on a wrongly picked
                            // row. Other rows keep an empty circle.
                            if (selected != null && (isCorrectOpt || isPicked)) {
                                Text(if (isCorrectOpt) "✓" else "✕", color = Color.White, fontSize = 11.sp)
                            }
                        }
                        Spacer(Modifier.width(11.dp))
                        Text(
                            text = op,
                            fontSize = 13.sp,
                            fontWeight = if (selected != null && isCorrectOpt) FontWeight.Bold else FontWeight.Normal,
                            color = textPrimary,
                            modifier = Modifier.weight(1f),
                        )
                        // The 正确 tag appears on the correct row after any pick, whether or not the
                        // user chose that row.
                        if (selected != null && isCorrectOpt) {
                            Text("正确", fontSize = 9.sp, color = success)
                        }
                    }
                }
                // The explanation panel appears only after a pick, so the answer stays hidden
                // until the user commits.
                if (selected != null) {
                    Spacer(Modifier.height(6.dp))
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(goldSoft)
                            .padding(14.dp),
                    ) {
                        // This is compared again here because isCorrectOpt belongs to each row in
                        // the loop and is not in scope outside it.
                        val ok = selected == current.light
                        Text(
                            if (ok) "操作正确" else "正确操作：${current.light}",
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            color = if (ok) success else textPrimary,
                        )
                        Spacer(Modifier.height(6.dp))
                        Text(current.explain, fontSize = 11.sp, color = textSecondary, lineHeight = 18.sp)
                    }
                }
                Spacer(Modifier.height(18.dp))
                // The next button exists only once the scene is answered, so no scene can be
                // skipped.
                if (selected != null) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(primary)
                            .clickable {
                                // On the last scene this sets only finished. sceneIndex and
                                // selected keep their values until onReset clears them.
                                if (sceneIndex == scenarios.lastIndex) {
                                    finished = true
                                } else {
                                    // Advancing also clears selected, so the new scene opens
                                    // unanswered and its rows accept a tap again.
                                    sceneIndex++
                                    selected = null
                                }
                            }
                            .padding(vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Spacer(Modifier.weight(1f))
                        // This uses the same lastIndex test as the click handler, so the label
                        // reads 查看结果 exactly when the tap will finish the quiz.
                        Text(if (sceneIndex == scenarios.lastIndex) "查看结果" else "下一题", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.weight(1f))
                    }
                } else {
                    // This hint takes the button's place while the scene is unanswered.
                    TrainingCaption("先在心里说出操作，再点选；选完立即判定并给出解释。", modifier = Modifier.padding(horizontal = 20.dp))
                }
            }
            Spacer(Modifier.height(16.dp))
            // The footer sits outside the finished branch, so it shows under both the quiz and the
            // results.
            Text(
                "灯光操作顺序以考试系统语音播报为准，完成后记得听下一题指令。",
                modifier = Modifier.padding(horizontal = 20.dp),
                fontSize = 10.sp,
                color = textHint,
                lineHeight = 16.sp,
            )
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * Draws the finished view: a score card with a tip chosen from correct against total, then a card
 * for each missed scenario found in the catalog, then a restart button that calls onReset. It
 * reads TrainingCatalog.lightScenarios itself to turn missed ids back into scenario details.
 */
@Composable
private fun ResultBlock(
    total: Int,
    correct: Int,
    wrong: List<String>,
    onReset: () -> Unit,
) {
    val scenarios = TrainingCatalog.lightScenarios
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(top = 6.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(Brush.linearGradient(listOf(Color(0xFF2B4C82), primaryDark)))
            .padding(22.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Column {
            Text("本组灯光模拟完成", fontSize = 12.sp, color = Color.White.copy(alpha = 0.65f))
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.Bottom) {
                Text(correct.toString(), fontSize = 40.sp, fontWeight = FontWeight.Bold, color = gold)
                Spacer(Modifier.width(4.dp))
                Text("/ $total 题", fontSize = 14.sp, color = Color.White.copy(alpha = 0.7f), modifier = Modifier.padding(bottom = 8.dp))
            }
            Spacer(Modifier.height(6.dp))
            // Example with total 8: a score of 8 gets the first tip, 6 or 7 gets the second, and 5
            // or fewer gets the third. When total is below 2, total − 2 is negative, so any
            // non-perfect score falls into the second branch.
            val tip = when {
                correct == total -> "全部正确，可以按这个节奏上考场了"
                correct >= total - 2 -> "基本掌握，把错的那组再看一遍"
                else -> "建议回到错题场景，对照解释再练一轮"
            }
            Text(tip, fontSize = 11.sp, color = Color.White.copy(alpha = 0.75f))
        }
    }
    // The review section is skipped entirely when nothing was missed.
    if (wrong.isNotEmpty()) {
        Spacer(Modifier.height(18.dp))
        // The count badge uses wrong.size, so it also counts ids that the lookup below cannot
        // find.
        TrainingSection("需要回看的场景", "${wrong.size} 组")
        Spacer(Modifier.height(8.dp))
        // An id with no matching scenario is skipped by return@forEach, which moves on to the next
        // id rather than leaving the composable. If ids repeat in the catalog, the first match is
        // used.
        wrong.forEach { id ->
            val s = scenarios.firstOrNull { it.id == id } ?: return@forEach
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 8.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(cardSurface)
                    .border(1.dp, cardBorder, RoundedCornerShape(14.dp))
                    .padding(14.dp),
            ) {
                Text(s.condition, fontSize = 12.sp, fontWeight = FontWeight.Bold, color = textPrimary)
                Spacer(Modifier.height(6.dp))
                Text("正确操作：${s.light}", fontSize = 11.sp, color = gold, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                Text(s.explain, fontSize = 10.sp, color = textSecondary, lineHeight = 16.sp)
            }
        }
    }
    Spacer(Modifier.height(18.dp))
    // Restart simply calls onReset, which clears the caller's state and shows scene 1 again.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(primary)
            .clickable { onReset() }
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Spacer(Modifier.weight(1f))
        Text("再做一遍", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.weight(1f))
    }
}
