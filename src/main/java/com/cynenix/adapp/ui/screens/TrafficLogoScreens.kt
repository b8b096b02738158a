/*
 * Implements three screens for browsing traffic signs: a category list, a grid of the signs in one
 * group, and a single sign shown large. Data comes from TrafficLogoViewModel, and sign images load
 * through Coil from PNG files under the app's filesDir. The category screen passes a group's
 * directory name in the route, and the list screen passes that name plus a file name. Opening the
 * detail screen records the sign as viewed, which feeds the counts and progress the other two
 * screens show.
 */
package com.cynenix.adapp.ui.screens

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import java.io.File

import com.cynenix.adapp.ui.theme.gold
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.primarySoft
import com.cynenix.adapp.ui.theme.success
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary
import com.cynenix.adapp.viewmodel.TrafficLogoViewModel

/*
 * 交通标志：分类 → 分组内的标志 → 单个标志大图。
 * Routes carry the group's directory name and the sign's file name, URI-encoded; navigation hands
 * them back decoded. Progress is kept per directory name, the key getLogoList uses.
 */

/** The unzipped PNG of one sign, where TrafficLogoViewModel.init put it. */
@Composable
private fun logoFile(group: String, file: String): File =
    File(LocalContext.current.filesDir, "traffic_logo/$group/$file")

@Composable
fun TrafficLogoCategoryScreen(navController: NavController) {
    // Re-read on each entry, so progress is current after returning from a sign.
    val groups = remember { TrafficLogoViewModel.getAllGroups() }
    Column(Modifier.fillMaxSize().background(pageBackground)) {
        TrainingPageHeader("交通标志", "${groups.size} 类 · 看过即记为已学") { navController.popBackStack() }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 30.dp)) {
            // The empty-data caption sits above the loop, so it shows whenever hasData() is false,
            // whatever getAllGroups() returned.
            if (!TrafficLogoViewModel.hasData()) {
                TrainingCaption("暂无标志数据", Modifier.padding(20.dp))
            }
            // Progress is looked up on every recomposition rather than remembered, and always by
            // originalGroupName, the same name the list route carries; groupName is used only for
            // display.
            groups.forEach { g ->
                val progress = TrafficLogoViewModel.getViewProgress(g.originalGroupName)
                TrainingCard(
                    Modifier.padding(horizontal = 20.dp).padding(bottom = 10.dp),
                    onClick = { navController.navigate("traffic_logo_list/${Uri.encode(g.originalGroupName)}") },
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(g.groupName, Modifier.weight(1f), color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Text("已学 $progress%", color = if (progress >= 100) success else primary, fontSize = 11.sp)
                    }
                    Spacer(Modifier.height(4.dp))
                    Text("共 ${g.logoCount} 个标志", color = textHint, fontSize = 11.sp)
                    Spacer(Modifier.height(8.dp))
                    Box(Modifier.fillMaxWidth().height(5.dp).clip(RoundedCornerShape(3.dp)).background(primarySoft)) {
                        // The inner bar's width fraction is progress / 100f, so a progress of 40
                        // fills 40% of the track; the label switches to the success colour only at
                        // 100 or more.
                        Box(Modifier.fillMaxWidth(progress / 100f).height(5.dp).clip(RoundedCornerShape(3.dp)).background(gold))
                    }
                }
            }
        }
    }
}

@Composable
fun TrafficLogoListScreen(navController: NavController, group: String) {
    // Both lists are remembered per group, so for a given group they are read once and read again
    // only when the group argument changes.
    val logos = remember(group) { TrafficLogoViewModel.getLogoList(group) }
    // viewed holds display names as markLogoViewed records them, not file names, which is why the
    // grid converts each file to its display name before checking name in viewed.
    val viewed = remember(group) { TrafficLogoViewModel.getViewedLogos(group).toSet() }
    Column(Modifier.fillMaxSize().background(pageBackground)) {
        TrainingPageHeader(
            TrafficLogoViewModel.getDisplayGroupName(group),
            "共 ${logos.size} 个 · 已学 ${viewed.size} 个",
        ) { navController.popBackStack() }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 30.dp)) {
            if (logos.isEmpty()) TrainingCaption("暂无标志数据", Modifier.padding(vertical = 20.dp))
            // chunked(3) splits the files into rows of three, with a shorter last row when the
            // count is not a multiple of three: 7 files give rows of 3, 3 and 1.
            logos.chunked(3).forEach { row ->
                Row(Modifier.fillMaxWidth().padding(bottom = 10.dp)) {
                    row.forEachIndexed { i, file ->
                        if (i > 0) Spacer(Modifier.width(10.dp))
                        val name = TrafficLogoViewModel.getLogoDisplayName(file)
                        // Encoding each segment separately keeps a / inside a name from splitting
                        // the route into extra segments.
                        TrainingCard(
                            Modifier.weight(1f),
                            onClick = { navController.navigate("traffic_logo_detail/${Uri.encode(group)}/${Uri.encode(file)}") },
                        ) {
                            Image(
                                rememberAsyncImagePainter(logoFile(group, file)), name,
                                Modifier.fillMaxWidth().aspectRatio(1f), contentScale = ContentScale.Fit,
                            )
                            Spacer(Modifier.height(6.dp))
                            // Viewed signs are dimmed to the hint colour, and names are cut to one
                            // line.
                            Text(
                                name, Modifier.fillMaxWidth(), color = if (name in viewed) textHint else textPrimary,
                                fontSize = 11.sp, textAlign = TextAlign.Center, maxLines = 1,
                            )
                        }
                    }
                    // Empty slots keep the last row's cards the same width as the others.
                    repeat(3 - row.size) { Spacer(Modifier.width(10.dp)); Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}

@Composable
fun TrafficLogoDetailScreen(navController: NavController, group: String, fileName: String) {
    // The display name is derived from the file name and serves as the header title, the image
    // description and the value stored as viewed; the LaunchedEffect keyed on group and fileName
    // records it once per opened sign, not on every recomposition.
    val displayName = TrafficLogoViewModel.getLogoDisplayName(fileName)
    // Opening a sign is what counts as learning it.
    LaunchedEffect(group, fileName) { TrafficLogoViewModel.markLogoViewed(group, displayName) }
    Column(Modifier.fillMaxSize().background(pageBackground)) {
        TrainingPageHeader(displayName, TrafficLogoViewModel.getDisplayGroupName(group)) { navController.popBackStack() }
        TrainingCard(Modifier.padding(horizontal = 20.dp, vertical = 10.dp)) {
            // Unlike the grid image, this one has 24dp of inner padding, so the sign sits inside
            // its square area without touching its edges.
            Image(
                rememberAsyncImagePainter(logoFile(group, fileName)), displayName,
                Modifier.fillMaxWidth().aspectRatio(1f).padding(24.dp), contentScale = ContentScale.Fit,
            )
            Text(
                displayName, Modifier.fillMaxWidth(), color = textPrimary, fontSize = 20.sp,
                fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                TrafficLogoViewModel.getDisplayGroupName(group), Modifier.fillMaxWidth(),
                color = textSecondary, fontSize = 12.sp, textAlign = TextAlign.Center,
            )
        }
    }
}
