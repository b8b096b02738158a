package com.cynenix.adapp.service

/** 学习统计数据 */
data class StudyStatsData(
    val totalStudyTime: Long = 0L, // 总学习时长（分钟）
    val totalQuestions: Int = 0, // 总答题数
    val correctRate: Double = 0.0, // 正确率
    val studyDays: Int = 0 // 学习天数
)
