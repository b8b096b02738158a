package com.cynenix.adapp.service

/**
 * 刷题进度数据类
 */
data class PracticeProgressStats(
    var totalCount: Int = 0,
    var answeredCount: Int = 0,
    var correctCount: Int = 0,
    var wrongCount: Int = 0,
    var accuracy: Int = 0
)
