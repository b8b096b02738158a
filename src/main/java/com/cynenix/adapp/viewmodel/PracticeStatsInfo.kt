package com.cynenix.adapp.viewmodel

/** 练习统计 */
data class PracticeStatsInfo(
    val total: Int,
    val answered: Int,
    val correct: Int,
    val wrong: Int,
    val accuracy: Int,
)
