/*
 * Overall and today's answer counts, with each accuracy as a truncated percentage that is zero
 * when nothing was answered.
 */
package com.cynenix.adapp.data.db

data class StudyTotals(
    val answered: Int = 0,
    val correct: Int = 0,
    val todayAnswered: Int = 0,
    val todayCorrect: Int = 0,
) {
    val accuracy: Int get() = if (answered > 0) correct * 100 / answered else 0
    val todayAccuracy: Int get() = if (todayAnswered > 0) todayCorrect * 100 / todayAnswered else 0
}
