/*
 * Holds one day's practice totals and derives their accuracy percentage.
 */
package com.cynenix.adapp.service

/**
 * 历史统计数据类
 */
data class DayStat(
    val date: String = "",
    val questions: Int = 0,
    val correct: Int = 0,
    val minutes: Int = 0
) {
    /**
     * Integer division truncates, so 7 correct of 9 gives 77; zero questions gives 0.
     */
    val accuracy: Int get() = if (questions > 0) (correct * 100 / questions) else 0
}
