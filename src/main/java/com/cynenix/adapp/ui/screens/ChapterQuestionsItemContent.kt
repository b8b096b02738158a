/*
 * Renders one lazy-list row with ChapterQuestionItem, numbering rows from one, so index 0 shows as
 * 1.
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.cynenix.adapp.data.model.TopicForm

internal class ChapterQuestionsItemContent(
    private val items: List<TopicForm>
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        ChapterQuestionItem(index + 1, items[index])
    }
}
