/*
 * Shows a privacy notice on first launch or the app navigation graph, using a light theme with
 * transparent system bars; agreeing stores the "privacy_agreed" flag in Prefs and switches to
 * navigation, while declining closes the task's activities.
 */
package com.cynenix.adapp

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.cynenix.adapp.ui.navigation.AppNav
import com.cynenix.adapp.ui.screens.PrivacyNoticeOverlay
import com.cynenix.adapp.ui.theme.AppTheme
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.util.Prefs

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so this theme applies to the window the activity creates.
        setTheme(R.style.Theme_AnXin_App)
        super.onCreate(savedInstanceState)
        // 状态栏与导航栏均为透明的浅色样式
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
        )
        setContent {
            AppTheme(darkTheme = false) {
                // 首次使用则展示隐私协议弹窗
                val needPrivacy = remember { !Prefs.getBoolean("privacy_agreed", false) }
                // rememberSaveable keeps the overlay's visibility across configuration changes,
                // starting from the Prefs check.
                var showPrivacy by rememberSaveable { mutableStateOf(needPrivacy) }
                if (showPrivacy) {
                    Box(modifier = Modifier.fillMaxSize().background(pageBackground)) {
                        PrivacyNoticeOverlay(
                            onAgree = {
                                Prefs.putBoolean("privacy_agreed", true)
                                showPrivacy = false
                            },
                            onDisagree = { finishAffinity() },
                        )
                    }
                } else {
                    // A user who has just agreed goes straight to "home", while a launch with the
                    // flag already stored starts at "splash".
                    AppNav(startDestination = if (needPrivacy) "home" else "splash")
                }
            }
        }
    }
}
