/*
 * Groups a list of memory cards under an id, title and subtitle.
 */
package com.cynenix.adapp.data.training

data class MemoryCategory(
    val id: String,
    val title: String,
    val subtitle: String,
    val cards: List<MemoryCard>,
)
