package com.cynenix.adapp

import android.app.Application
import com.cynenix.adapp.data.db.DatabaseManager
import com.cynenix.adapp.util.Prefs
import com.cynenix.adapp.viewmodel.TrafficLogoViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AnXinApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Prefs is set up first because the activity reads the privacy flag from it at launch.
        Prefs.init(this)
        DatabaseManager.init(this)
        // 主线程不做初始化：题库导入与 TrafficLogoViewModel 都在 IO 线程中进行
        // Readers of the bank wait in DatabaseManager.topicDao until the import has finished.
        CoroutineScope(Dispatchers.IO).launch { DatabaseManager.initializeAndImport(this@AnXinApplication) }
        CoroutineScope(Dispatchers.IO).launch {
            // Not awaited, so this may still be running when the first screen appears.
            TrafficLogoViewModel.init(this@AnXinApplication)
        }
    }
}
