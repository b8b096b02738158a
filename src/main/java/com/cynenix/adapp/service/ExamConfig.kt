package com.cynenix.adapp.service

/**
 * 模拟考试配置数据类
 */
data class ExamConfig(
    val subjectType: Int = 1,
    val totalQuestions: Int = 100,
    val judgeQuestions: Int = 40,
    val singleChoiceQuestions: Int = 60,
    val multiChoiceQuestions: Int = 0,
    val timeLimit: Int = 45
)
