/*
 * Per-chapter question counts with a whole-number answered percentage; 3 of 7 gives 42.
 */
package com.cynenix.adapp.data.db

data class ChapterMastery(val chapter: String, val total: Int, val answered: Int) {
    val rate: Int get() = if (total > 0) answered * 100 / total else 0
}
