package com.cynenix.adapp.service

/**
 * 刷题进度类
 */
data class PracticeProgress(
    var currentIndex: Int = 0,
    var correctCount: Int = 0,
    var wrongCount: Int = 0,
    var totalTimeSpent: Long = 0,
    var stats: PracticeProgressStats = PracticeProgressStats(),
    var timestamp: Long = System.currentTimeMillis()
)
