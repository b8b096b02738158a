package com.cynenix.adapp.ui.screens

/**
 * 底部 5 Tab — 顺序：练驾 0 / 场地 1 / 道路 2 / 理论 3 / 我的 4。
 */
object MainTabs {
    /**
     * These indices must match the order of the bottom bar's tabs.
     */
    const val TRAINING = 0     // 底部"练驾"
    const val FIELD = 1        // 底部"场地"
    const val ROAD = 2         // 底部"道路"
    const val THEORY = 3       // 底部"理论"
    const val MINE = 4         // 底部"我的"
}
