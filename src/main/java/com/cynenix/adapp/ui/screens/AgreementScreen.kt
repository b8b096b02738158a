/*
 * Shows an in-app agreement page with a top bar, a thin load-progress strip and a WebView that
 * loads a URL-decoded address. The WebView may only navigate to bundled asset pages. The WebView
 * callbacks write two pieces of Compose state, progress and hasError, which drive the strip and an
 * error panel with a reload action. A one-slot array holds the WebView built by the factory so the
 * back handler and reload button can reach it; it is filled before the first load starts. Back
 * steps through WebView history first and leaves the screen only when none remains.
 */
package com.cynenix.adapp.ui.screens

import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.divider
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.primary
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary
import java.net.URLDecoder

@Composable
fun AgreementScreen(navController: NavController, url: String?, title: String?) {
    // Leaving the page pops the navigation back stack; WebView history is walked inside
    // AgreementWebPage before this callback is reached.
    AgreementWebPage(url = url, title = title, onBack = { navController.popBackStack() })
}

@Composable
fun AgreementWebPage(url: String?, title: String?, onBack: () -> Unit) {
    // The argument arrives URL-encoded. A null url or a decode failure, such as a malformed %
    // escape throwing IllegalArgumentException, becomes the empty string. Keying remember on url
    // decodes again only when the argument changes.
    val targetUrl = remember(url) { url?.let { runCatching { URLDecoder.decode(it, "UTF-8") }.getOrNull() }.orEmpty() }
    val context = LocalContext.current
    // Used only when the WebView is created, so a later change of the system font scale does not
    // reach an existing WebView.
    val webFontScale = context.resources.configuration.fontScale
    var progress by remember { mutableIntStateOf(0) }
    // Starts true for a blank address, so the error panel shows at once and no WebView is ever
    // created.
    var hasError by remember { mutableStateOf(targetUrl.isBlank()) }
    // A plain array rather than state: writing it must not trigger recomposition, and it is read
    // only inside click and back callbacks.
    val webViewRef = remember { arrayOfNulls<WebView>(1) }
    // Example: after following an asset link, the first back returns to the starting page and a
    // second back calls onBack.
    val handleBack = {
        val webView = webViewRef[0]
        if (webView?.canGoBack() == true) webView.goBack() else onBack()
    }
    // Routes the system back through the same path as the on-screen glyph.
    BackHandler(onBack = handleBack)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(cardSurface)
                .statusBarsPadding()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "‹",
                color = textPrimary,
                fontSize = 32.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .size(42.dp)
                    .clickable { handleBack() }
            )
            // A null title falls back to a fixed default label.
            Text(
                text = title ?: "协议",
                modifier = Modifier.weight(1f),
                color = textPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // Matches the 42dp back glyph so the weighted title stays centred in the row.
            Spacer(Modifier.width(42.dp))
        }
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(2.dp)) {
            // Shown only while loading and without an error. Progress is 0 before the load and at
            // page start, and 100 after onPageFinished, so both values hide the strip.
            if (progress in 1..99 && !hasError) {
                Box(Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .background(divider))
                // The fill covers the progress fraction of the divider-coloured track; for
                // example, progress 40 fills 0.4 of the width.
                Box(Modifier
                    .fillMaxWidth(progress / 100f)
                    .fillMaxHeight()
                    .background(primary))
            }
        }
        Box(modifier = Modifier
            .fillMaxSize()
            .weight(1f)) {
            if (targetUrl.isNotBlank()) {
                // The factory runs once while this composable stays in the tree. Because update is
                // empty, a changed targetUrl does not reload the WebView after creation.
                AndroidView(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(cardSurface),
                    factory = { viewContext ->
                        WebView(viewContext).apply {
                            settings.apply {
                                javaScriptEnabled = true
                                domStorageEnabled = true
                                loadWithOverviewMode = true
                                useWideViewPort = true
                                builtInZoomControls = true
                                displayZoomControls = false
                                setSupportZoom(true)
                                // Follows the system font scale: a scale of 1.3 gives a textZoom
                                // of 130 percent.
                                textZoom = (100 * webFontScale).toInt()
                                cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                                // With network loads and network images blocked, resources must
                                // come from local sources or the cache, so a remote address cannot
                                // be fetched.
                                blockNetworkLoads = true
                                blockNetworkImage = true
                                allowFileAccess = true
                                allowContentAccess = false
                            }
                            setBackgroundColor(Color.WHITE)
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            // Remote debugging is enabled only for debuggable builds. The call is
                            // static and applies to every WebView in the process.
                            if ((viewContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                                WebView.setWebContentsDebuggingEnabled(true)
                            }
                            webViewClient = object : WebViewClient() {
                                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                                    // Each new page resets the strip and clears any error left by
                                    // an earlier page.
                                    progress = 0
                                    hasError = false
                                }
                                override fun onPageFinished(view: WebView, url: String?) {
                                    // Hides the strip even when onProgressChanged never reported
                                    // 100.
                                    if (progress < 100) progress = 100
                                }
                                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                                    // Failures of subresources such as images or scripts are
                                    // ignored; only the page itself raises the error panel.
                                    if (request.isForMainFrame) hasError = true
                                }
                                override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                                    // Same main-frame rule; statuses below 400 are not treated as
                                    // errors.
                                    if (request.isForMainFrame && errorResponse.statusCode >= 400) hasError = true
                                }
                                // Only bundled asset pages may be navigated to inside the WebView.
                                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                                    // A missing URL becomes the empty string, which fails the
                                    // prefix test and is blocked. Returning true cancels the
                                    // navigation and nothing else opens it, so other links do
                                    // nothing.
                                    val requestUrl = request.url?.toString().orEmpty()
                                    return !requestUrl.startsWith("file:///android_asset/")
                                }
                            }
                            webChromeClient = object : WebChromeClient() {
                                override fun onProgressChanged(view: WebView, newProgress: Int) {
                                    // A finished load leaves the error flag as it is; only a new page
                                    // (onPageStarted) clears it.
                                    progress = newProgress
                                }
                            }
                            // Stored before loadUrl so back and reload can reach the WebView as
                            // soon as loading begins.
                            webViewRef[0] = this
                            loadUrl(targetUrl)
                        }
                    },
                    update = {}
                )
            }
            // Placed after the WebView in the same Box, so the panel is drawn over it rather than
            // replacing it.
            if (hasError) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("页面没能打开", color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    Text("请重新加载内置协议页面。", color = textHint, fontSize = 13.sp)
                    Spacer(Modifier.height(14.dp))
                    Text(
                        "重新加载",
                        color = primary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .clickable {
                                // The state is reset before reloading. When no WebView exists there
                                // is nothing to reload, so the panel stays.
                                if (webViewRef[0] == null) return@clickable
                                // Clearing hasError removes the panel, and progress 0 keeps the
                                // strip hidden until the WebView callbacks report progress again.
                                hasError = false
                                progress = 0
                                webViewRef[0]?.reload()
                            }
                            .padding(horizontal = 20.dp, vertical = 8.dp)
                    )
                }
            }
        }
    }
}
