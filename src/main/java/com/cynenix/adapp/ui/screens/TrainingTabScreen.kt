/*
 * Builds the training tab as one vertically scrolling column: a header with a settings button, a
 * hero card recommending a field project, shortcut tiles, theory and management cards, and a stats
 * strip. Four counters (streak, total sessions, total minutes, today's sessions) are Compose state
 * filled from TrainingLogStore inside a LaunchedEffect keyed on refreshTick. A DisposableEffect
 * listens for TrainingLogStore.EVENT_UPDATED on EventBus and bumps refreshTick, so each update
 * event reruns that load. The recommended project is recomputed whenever totalCount changes. Taps
 * either navigate by string route or pass a MainTabs value to onTabSelected.
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.cynenix.adapp.R
import com.cynenix.adapp.data.training.TrainingCatalog
import com.cynenix.adapp.service.TrainingLogStore
import com.cynenix.adapp.ui.theme.cardBorder
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.gold
import com.cynenix.adapp.ui.theme.onPrimaryDark
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.primaryDark
import com.cynenix.adapp.ui.theme.primarySoft
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary
import com.cynenix.adapp.util.EventBus

/**
 * Some tiles only switch tabs by calling onTabSelected, and its default is an empty lambda, so a
 * caller that omits it gets tiles that do nothing when tapped.
 */
@Composable
fun TrainingTabScreen(
    navController: NavController,
    onTabSelected: (Int) -> Unit = {},
) {
    // Each counter starts at 0 and stays 0 until the LaunchedEffect below has run, so the first
    // frame shows zeros.
    var streak by remember { mutableIntStateOf(0) }
    var totalCount by remember { mutableIntStateOf(0) }
    var totalMinutes by remember { mutableIntStateOf(0) }
    var todayCount by remember { mutableIntStateOf(0) }
    // Exists only to key the LaunchedEffect: bumping it is what forces the counters to reload
    // after a log update.
    var refreshTick by remember { mutableIntStateOf(0) }

    // Keyed on Unit, so it subscribes once when the screen enters composition and unsubscribes
    // when it leaves, not on every recomposition.
    DisposableEffect(Unit) {
        // Held in a val so the same lambda object is passed to both on and off; the payload
        // argument is ignored and only the tick changes.
        val listener: (Any?) -> Unit = { refreshTick += 1 }
        EventBus.on(TrainingLogStore.EVENT_UPDATED, listener)
        onDispose { EventBus.off(TrainingLogStore.EVENT_UPDATED, listener) }
    }

    // Runs on first composition (tick 0) and again each time refreshTick changes; a newer tick
    // cancels a run that is still in progress.
    LaunchedEffect(refreshTick) {
        // All counters except the streak come from this one snapshot, so they agree with each
        // other; the streak comes from a separate store call.
        val all = TrainingLogStore.all()
        streak = TrainingLogStore.streakDays()
        totalCount = all.size
        // Example: logs of 20, 30 and 15 minutes give totalMinutes 65 and totalCount 3.
        totalMinutes = all.sumOf { it.minutes }
        val today = TrainingLogStore.todayText()
        // A log counts as today's only when its date string equals todayText() exactly, so both
        // must use the same format.
        todayCount = all.count { it.date == today }
    }

    // Keyed on totalCount, so it is recomputed only when the number of logs changes. It reads the
    // store directly during composition instead of reusing the snapshot above.
    val project = remember(totalCount) {
        val doneIds = TrainingLogStore.all().map { it.projectId }.toSet()
        // Picks the first catalog project with no log yet. Example: catalog A, B, C with logs only
        // for A gives B; once all three have logs it falls back to A. fieldProjects must be
        // non-empty, since first() throws on an empty list.
        TrainingCatalog.fieldProjects.firstOrNull { it.id !in doneIds }
            ?: TrainingCatalog.fieldProjects.first()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground)
            .verticalScroll(rememberScrollState())
    ) {
        // statusBarsPadding comes before the fixed padding so the header sits below the system
        // status bar on every device.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(start = 20.dp, top = 14.dp, end = 20.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(
                        Brush.linearGradient(
                            colors = listOf(primary, primaryDark),
                        )
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    painter = painterResource(R.drawable.icon_app_logo),
                    contentDescription = "安心过驾考",
                    modifier = Modifier.size(30.dp),
                    contentScale = ContentScale.Crop,
                )
            }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "安心过驾考",
                    color = textPrimary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.3.sp
                )
                Spacer(Modifier.height(2.dp))
                Text("科目二三实操陪练 · 理论保温", color = textHint, fontSize = 11.sp)
            }
            // Clickable is applied after clip, so the touch ripple follows the 13dp rounded
            // corners.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(13.dp))
                    .background(cardSurface)
                    .border(1.dp, cardBorder, RoundedCornerShape(13.dp))
                    .clickable { navController.navigate("settings") },
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_setting),
                    contentDescription = "设置",
                    modifier = Modifier.size(18.dp),
                    colorFilter = ColorFilter.tint(textSecondary),
                )
            }
        }

        // Padding comes before shadow, so the card and its shadow are inset 20dp from the screen
        // edges; shadow and clip share the 24dp shape so the outline matches the shadow.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 6.dp)
                .shadow(
                    elevation = 16.dp,
                    shape = RoundedCornerShape(24.dp),
                    ambientColor = primary.copy(alpha = 0.28f),
                    spotColor = primary.copy(alpha = 0.28f),
                )
                .clip(RoundedCornerShape(24.dp))
                .background(
                    Brush.linearGradient(colors = listOf(Color(0xFF2B4C82), primaryDark))
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Drawn first, so the content Column after it is stacked on top. A corner radius of
            // 46dp on a 92dp box is half the size, which makes it a circle.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(end = 18.dp, top = 14.dp)
                    .size(92.dp)
                    .clip(RoundedCornerShape(46.dp))
                    .background(gold.copy(alpha = 0.12f))
            )

            Column(modifier = Modifier.padding(20.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    InfoChip(text = "今日训练", textColor = onPrimaryDark, bg = gold)
                    Spacer(Modifier.width(8.dp))
                    // When todayCount is above zero it shows the count, e.g. 3 gives the "3 次"
                    // text; at zero it shows a prompt to start instead.
                    Text(
                        if (todayCount > 0) "今天已练 $todayCount 次" else "还没开始，先练一项",
                        color = Color.White.copy(alpha = 0.72f),
                        fontSize = 11.sp,
                    )
                }
                Spacer(Modifier.height(14.dp))
                // Shows the project chosen by the remember block above, so it changes only after
                // totalCount changes.
                Text(
                    project.name,
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    "${project.subtitle} · 建议 ${project.suggestedMinutes} 分钟",
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = 12.sp,
                )
                Spacer(Modifier.height(18.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Clip, background and clickable come before padding, so the whole padded
                    // pill, not just the text, is the tap target.
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .background(gold)
                            .clickable {
                                // The project id is placed into the route path, so the
                                // field_project destination has to accept it as a path argument.
                                navController.navigate("field_project/${project.id}")
                            }
                            .padding(horizontal = 18.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "开始练这一项",
                            color = onPrimaryDark,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Spacer(Modifier.width(6.dp))
                        Text("→", color = onPrimaryDark, fontSize = 14.sp)
                    }
                    Spacer(Modifier.width(18.dp))
                    Column {
                        // Reads the same streak state as the stats strip lower down, so both
                        // values always match.
                        Text(
                            streak.toString(),
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(
                            "连续训练天数",
                            color = Color.White.copy(alpha = 0.6f),
                            fontSize = 9.sp,
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(18.dp))
        // spacedBy puts 12dp between the tiles, and each tile's weight(1f) splits the remaining
        // width into equal halves.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Switches the host's tab instead of pushing a route, so it relies on onTabSelected
            // being supplied.
            TrainingEntry(
                title = "场地动线",
                subtitle = "科二 5 项",
                iconRes = R.drawable.ic_exam_car,
                modifier = Modifier.weight(1f),
            ) { onTabSelected(MainTabs.FIELD) }
            TrainingEntry(
                title = "路考口令",
                subtitle = "科三 16 项",
                iconRes = R.drawable.ic_tab_road,
                modifier = Modifier.weight(1f),
            ) { onTabSelected(MainTabs.ROAD) }
        }

        Spacer(Modifier.height(12.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            TrainingEntry(
                title = "灯光模拟",
                subtitle = "8 组场景",
                iconRes = R.drawable.ic_tab_light,
                modifier = Modifier.weight(1f),
            ) { navController.navigate("light_sim") }
            // The subtitle follows totalCount: 0 shows a prompt, while 5 shows the "已记 5 次" text.
            TrainingEntry(
                title = "练车日志",
                subtitle = if (totalCount > 0) "已记 $totalCount 次" else "记录每次练车",
                iconRes = R.drawable.ic_progress_menu,
                modifier = Modifier.weight(1f),
            ) { navController.navigate("training_log") }
        }

        Spacer(Modifier.height(22.dp))

        TrainingSection("理论保温", "每天 10 题，配合实操")
        Spacer(Modifier.height(10.dp))

        // 每日 10 题
        TrainingCard(
            modifier = Modifier.padding(horizontal = 20.dp),
            onClick = { navController.navigate("question/daily/1") }
        ) {
            Column {
                Text("每日理论 10 题", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // The route carries the fixed segments daily and 1; this screen passes no other
                // state to the question screen.
                Spacer(Modifier.height(4.dp))
                Text("科目一科目四轮着来，做完就是再走一圈", color = textHint, fontSize = 11.sp)
                Spacer(Modifier.height(8.dp))
                Text("去练理论", color = primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }

        Spacer(Modifier.height(10.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Like the card beside it, this selects MainTabs.THEORY; neither card passes anything
            // saying which one was tapped.
            TrainingCard(
                modifier = Modifier.weight(1f),
                onClick = { onTabSelected(MainTabs.THEORY) }
            ) {
                Column {
                    Text("理论题库", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text("按科目整科刷", color = textHint, fontSize = 11.sp)
                    Spacer(Modifier.height(8.dp))
                    Text("进题库", color = primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
            TrainingCard(
                modifier = Modifier.weight(1f),
                onClick = { onTabSelected(MainTabs.THEORY) }
            ) {
                Column {
                    Text("巩固薄弱点", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text("错过的题集中攻克", color = textHint, fontSize = 11.sp)
                    Spacer(Modifier.height(8.dp))
                    Text("进题库", color = primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        Spacer(Modifier.height(22.dp))

        TrainingSection("训练管理", "把每次练车沉淀下来")
        Spacer(Modifier.height(10.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Opens a separate route, unlike the theory cards above, which only switch tabs.
            TrainingCard(
                modifier = Modifier.weight(1f),
                onClick = { navController.navigate("training_plan") }
            ) {
                Column {
                    Text("练车计划", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text("挑要练的项目，按次更新", color = textHint, fontSize = 11.sp)
                    Spacer(Modifier.height(8.dp))
                    Text("看计划", color = primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
            TrainingCard(
                modifier = Modifier.weight(1f),
                onClick = { navController.navigate("pre_exam_checklist") }
            ) {
                Column {
                    Text("临考自检", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text("考前最后一遍对照", color = textHint, fontSize = 11.sp)
                    Spacer(Modifier.height(8.dp))
                    Text("去自检", color = primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        Spacer(Modifier.height(22.dp))

        // The last padding comes after background and border, so it adds space inside the card
        // rather than around it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(cardSurface)
                .border(1.dp, cardBorder, RoundedCornerShape(16.dp))
                .padding(vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each stat gets weight(1f), so the four share the row width equally whatever their
            // number lengths.
            TrainingStat(streak.toString(), "连续训练", modifier = Modifier.weight(1f))
            TrainingStat(totalCount.toString(), "累计练车", modifier = Modifier.weight(1f))
            TrainingStat(totalMinutes.toString(), "练车分钟", modifier = Modifier.weight(1f))
            TrainingStat(todayCount.toString(), "今日次数", modifier = Modifier.weight(1f))
        }

        Spacer(Modifier.height(18.dp))

        Text(
            "练车记录与理论进度均保存在本机，不联网、不上传",
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            color = textHint,
            fontSize = 10.sp,
        )

        Spacer(Modifier.height(28.dp))
    }
}

/**
 * 常驻入口：科二/科三/灯光模拟等，一行两列平铺。
 * 标题单行，副标题单行且超长时以省略号截断。
 */
@Composable
private fun TrainingEntry(
    title: String,
    subtitle: String,
    iconRes: Int,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The caller's modifier goes first, so weights or sizes it sets wrap the whole tile, clip,
    // background, border and click area included.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(cardSurface)
            .border(1.dp, cardBorder, RoundedCornerShape(18.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(primarySoft),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is tinted with primary, so its source drawable colours are replaced by a
            // single theme colour, and the title doubles as its accessibility label.
            Image(
                painter = painterResource(iconRes),
                contentDescription = title,
                modifier = Modifier.size(20.dp),
                colorFilter = ColorFilter.tint(primary),
            )
        }
        Spacer(Modifier.width(11.dp))
        // weight(1f) limits the text column to the width left after the icon and spacer, which is
        // what lets the subtitle's ellipsis take effect.
        Column(modifier = Modifier.weight(1f)) {
            // No overflow is set here, so a title that is too long is cut off by the default clip
            // rather than ending in an ellipsis.
            Text(
                text = title,
                color = textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            Spacer(Modifier.height(3.dp))
            Text(
                text = subtitle,
                color = textHint,
                fontSize = 10.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
