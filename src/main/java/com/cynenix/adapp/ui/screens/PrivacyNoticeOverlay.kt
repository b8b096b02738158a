/*
 * Shows a consent sheet pinned to the bottom of a dimmed full-screen backdrop, with agree and
 * refuse buttons and two tappable links to bundled legal pages. One remembered value,
 * openDocumentUrl, switches the composable between the sheet and a full document view. Tapping a
 * link in the body text stores that link's URL there, and AgreementOverlay's onBack sets it back
 * to null. The caller owns the outcome through onAgree and onDisagree, which this code only
 * invokes. It never hides itself or records the choice.
 */
package com.cynenix.adapp.ui.screens

import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cynenix.adapp.R
import com.cynenix.adapp.ui.theme.CardBorder
import com.cynenix.adapp.ui.theme.CardSurface
import com.cynenix.adapp.ui.theme.Divider
import com.cynenix.adapp.ui.theme.ElevatedSurface
import com.cynenix.adapp.ui.theme.OnPrimary
import com.cynenix.adapp.ui.theme.Primary
import com.cynenix.adapp.ui.theme.TextHint
import com.cynenix.adapp.ui.theme.TextPrimary
import com.cynenix.adapp.ui.theme.TextSecondary

private const val AGREEMENT_URL = "file:///android_asset/legal/user_agreement.html"
private const val PRIVACY_URL = "file:///android_asset/legal/privacy.html"

@Composable
fun PrivacyNoticeOverlay(onAgree: () -> Unit, onDisagree: () -> Unit) {
    // Null means the sheet is shown, and the only non-null values are the two URLs above, set by
    // the text click handler. Plain remember, not rememberSaveable, is used, so the value returns
    // to null if the composable leaves composition or the activity is recreated.
    var openDocumentUrl by remember { mutableStateOf<String?>(null) }
    // While a document is open, the sheet is replaced and this function returns early, so the
    // BackHandler below is not registered; back then goes to onBack, which clears openDocumentUrl and
    // restores the sheet.
    if (openDocumentUrl != null) {
        // The title comes from a substring test. AGREEMENT_URL gets the user agreement title, and
        // every other URL, PRIVACY_URL included, gets the privacy policy title. The elvis
        // fallbacks are needed because a delegated var cannot be smart-cast after the null check.
        val title = if ((openDocumentUrl ?: "").contains("user_agreement")) "用户协议" else "隐私政策"
        AgreementOverlay(openDocumentUrl ?: "", title, onBack = { openDocumentUrl = null }); return
    }
    // Back on the sheet counts as refusal and calls onDisagree, so the sheet can't be dismissed
    // without choosing agree or exit.
    BackHandler(onBack = onDisagree)
    // The backdrop colour is ARGB black at alpha 0x99 (153 of 255, about 60%). BottomCenter places
    // the sheet column at the bottom edge.
    Box(modifier = Modifier.fillMaxSize().background(Color(0x99000000)), contentAlignment = Alignment.BottomCenter) {
        Column(
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp))
                .background(CardSurface).navigationBarsPadding().padding(horizontal = 22.dp, vertical = 14.dp),
        ) {
            // This is a 36×4 dp rounded bar centred at the top of the sheet, drawn only; no drag
            // gesture is attached.
            Box(
                modifier = Modifier.align(Alignment.CenterHorizontally).width(36.dp).height(4.dp)
                    .clip(RoundedCornerShape(2.dp)).background(Divider),
            )
            Spacer(modifier = Modifier.height(20.dp))
            Row(modifier = Modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Image(painter = painterResource(R.drawable.icon_app_logo), contentDescription = "安心过驾考", modifier = Modifier.size(40.dp), contentScale = ContentScale.Crop)
                Spacer(modifier = Modifier.width(11.dp))
                Column(modifier = Modifier) {
                    Text(text = "隐私政策与用户协议", color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(text = "安心过驾考 · 单机版", color = TextHint, fontSize = 11.sp)
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // The three chips sit in one non-wrapping row with fixed 8 dp gaps, so longer
                // labels would crowd the row rather than move to a new line.
                PrivacyDot(text = "本地题库"); Spacer(modifier = Modifier.width(8.dp)); PrivacyDot(text = "无需登录"); Spacer(modifier = Modifier.width(8.dp)); PrivacyDot(text = "数据不外传")
            }
            Spacer(modifier = Modifier.height(16.dp))
            val annotated = buildAnnotatedString {
                append("欢迎使用安心过驾考。为保障学习体验，应用会在本机保存答题记录与错题数据，不会上传到服务器。请你在使用前仔细阅读")
                withStyle(style = SpanStyle(color = Primary, fontWeight = FontWeight.Medium)) {
                    // Both links share the "protocol" tag, and the annotation carries the URL that
                    // becomes openDocumentUrl. pop() ends the range so only the bracketed title is
                    // tappable.
                    pushStringAnnotation(tag = "protocol", annotation = AGREEMENT_URL); append("《用户协议》"); pop()
                }; append("和")
                withStyle(style = SpanStyle(color = Primary, fontWeight = FontWeight.Medium)) {
                    pushStringAnnotation(tag = "protocol", annotation = PRIVACY_URL); append("《隐私政策》"); pop()
                }; append("的全部内容。点击「同意并继续」即表示你已阅读并同意上述条款。")
            }
            // onClick receives the tapped character offset. getStringAnnotations with start and
            // end both at that offset returns the "protocol" ranges covering it. A tap on ordinary
            // text yields an empty list, and firstOrNull makes it a no-op. For example, a tap
            // inside the privacy title yields PRIVACY_URL, and the next recomposition takes the
            // early-return branch above.
            ClickableText(
                text = annotated, modifier = Modifier.fillMaxWidth(),
                style = TextStyle(color = TextSecondary, fontSize = 13.sp, lineHeight = 21.sp),
                onClick = { offset -> annotated.getStringAnnotations("protocol", offset, offset).firstOrNull()?.let { ann -> openDocumentUrl = ann.item } },
            )
            Spacer(modifier = Modifier.height(20.dp))
            // clickable comes after clip, so the press ripple follows the 10 dp rounded shape.
            // Agreeing only calls onAgree; the caller must stop showing this overlay.
            Box(
                modifier = Modifier.fillMaxWidth().height(46.dp).clip(RoundedCornerShape(10.dp)).background(Primary).clickable(onClick = onAgree),
                contentAlignment = Alignment.Center,
            ) { Text(text = "同意并继续", color = OnPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold) }
            Spacer(modifier = Modifier.height(8.dp))
            // This outlined button is the explicit refusal path and calls the same onDisagree as
            // the back press on the sheet.
            Box(
                modifier = Modifier.fillMaxWidth().height(42.dp).clip(RoundedCornerShape(10.dp)).border(1.dp, CardBorder, RoundedCornerShape(10.dp)).clickable(onClick = onDisagree),
                contentAlignment = Alignment.Center,
            ) { Text(text = "拒绝并退出", color = TextSecondary, fontSize = 14.sp) }
            Spacer(modifier = Modifier.height(6.dp))
        }
    }
}

@Composable
private fun PrivacyDot(text: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start,
        modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(ElevatedSurface).padding(horizontal = 8.dp, vertical = 5.dp),
    ) {
        // Rounding this 5 dp square with 3 dp corners makes it render as a dot before each chip
        // label.
        Box(modifier = Modifier.size(5.dp).clip(RoundedCornerShape(3.dp)).background(Primary))
        Spacer(modifier = Modifier.width(5.dp)); Text(text = text, color = TextSecondary, fontSize = 10.sp)
    }
}

/**
 * Forwards url, title and onBack unchanged to AgreementWebPage. PrivacyNoticeOverlay passes an
 * onBack that clears openDocumentUrl, which brings the sheet back.
 */
@Composable
fun AgreementOverlay(url: String, title: String, onBack: () -> Unit) { AgreementWebPage(url = url, title = title, onBack = onBack) }
