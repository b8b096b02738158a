package com.cynenix.adapp.viewmodel

/** 保密题答题统计（JSON in Prefs under secrecy_stats_<subject>） */
data class SecrecyStats(
    val totalAnswered: Int = 0,
    val correctCount: Int = 0,
    val wrongCount: Int = 0,
    val accuracy: Int = 0,
)
