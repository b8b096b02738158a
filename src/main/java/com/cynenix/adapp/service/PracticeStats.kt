package com.cynenix.adapp.service

/**
 * 刷题统计数据类
 */
data class PracticeStats(
    val totalQuestions: Int = 0,
    val answeredQuestions: Int = 0,
    val correctAnswers: Int = 0,
    val wrongAnswers: Int = 0,
    val accuracy: Double = 0.0,
    val progress: Double = 0.0
)
