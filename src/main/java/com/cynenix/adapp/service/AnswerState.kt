package com.cynenix.adapp.service

/**
 * 答题状态数据类
 */
data class AnswerState(
    var currentQuestionIndex: Int = 0,
    var selectedAnswer: String = "",
    var showResult: Boolean = false,
    var hasAnswered: Boolean = false,
    var isCorrect: Boolean = false,
    var correctCount: Int = 0,
    var wrongCount: Int = 0,
    var totalTimeSpent: Long = 0,
    var timestamp: Long = System.currentTimeMillis()
)
