/*
 * Holds ready-made Compose content lambdas for training cards. Each has a ColumnScope receiver, so
 * it can only be invoked inside a Column. One builds a full row with an icon badge, a title and
 * hint, and an action label. The other four each emit a bold title over a small hint. Every lambda
 * is a val created once with the object, so each caller gets the same instance, and none of them
 * holds state.
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cynenix.adapp.R
import com.cynenix.adapp.ui.theme.Gold
import com.cynenix.adapp.ui.theme.GoldSoft
import com.cynenix.adapp.ui.theme.Primary
import com.cynenix.adapp.ui.theme.TextHint
import com.cynenix.adapp.ui.theme.TextPrimary

// Content blocks for the training cards.
internal object TrainingCardContents {

  internal val dailyPracticeRow: @Composable ColumnScope.() -> Unit = {
      Row(modifier = Modifier
        ,horizontalArrangement = Arrangement.Start,verticalAlignment=Alignment.CenterVertically)  {  
        // A 40dp rounded badge centres a 20dp icon, leaving a 10dp margin on each side; the tint
        // recolours the drawable in Gold.
        Box(modifier = Modifier.size(40.dp).clip(RoundedCornerShape(13.dp)).background(GoldSoft)
          ,contentAlignment=Alignment.Center)  { 
          Image(painter = painterResource(R.drawable.ic_skill_book)
            ,contentDescription=("每日10题"),modifier = Modifier.size(20.dp)
            ,colorFilter=ColorFilter.tint(Gold))
        }
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) comes from the enclosing Row's scope. It gives this column all the width left
        // after the 40dp badge, the 12dp spacer and the action label, which pushes the label to
        // the right edge.
        Column(modifier = Modifier.weight(1f)
          ,verticalArrangement = Arrangement.Top,horizontalAlignment=Alignment.Start)  {  
          // This title uses 15sp, larger than the 13sp titles in the text-only blocks below.
          Text(text = ("每日 10 题")
            ,color = TextPrimary,fontSize = 15.sp, fontWeight = FontWeight.Bold)
          Spacer(modifier = Modifier.height(3.dp))
          Text(text = ("按天轮换，只做少量保持题感"), color = TextHint, fontSize = 10.sp)
        }
        // The label has no click modifier here, so it only displays.
        Text(text = ("去练习 ›")
          ,color = Primary,fontSize = 12.sp, fontWeight = FontWeight.Medium)
      }
  }

  /**
   * The four text blocks below all use a 13sp bold title, a 3dp gap and a 10sp hint; change them
   * together to keep the cards consistent.
   */
  internal val chapterMasteryText: @Composable ColumnScope.() -> Unit = {
      Text("章节掌握度", color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold
)
      Spacer(modifier = Modifier.height(3.dp))
      Text("看哪章还薄弱", color = TextHint, fontSize = 10.sp)
  }

  internal val wrongReviewText: @Composable ColumnScope.() -> Unit = {
      Text("错题复习", color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold
)
      Spacer(modifier = Modifier.height(3.dp))
      Text("只处理做错的题", color = TextHint, fontSize = 10.sp)
  }

  internal val trainingPlanText: @Composable ColumnScope.() -> Unit = {
      Text("7 天训练计划", color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold
)
      Spacer(modifier = Modifier.height(3.dp))
      Text("按未练项目自动排", color = TextHint, fontSize = 10.sp)
  }

  internal val checklistText: @Composable ColumnScope.() -> Unit = {
      Text("考前清单", color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold
)
      Spacer(modifier = Modifier.height(3.dp))
      Text("证件 · 到场 · 着装", color = TextHint, fontSize = 10.sp)
  }
}
