/*
 * Receives scroll positions and, when the list nears its end, loads the next chapter page and
 * appends it. All paging state is MutableState shared with the caller.
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.runtime.MutableState

import com.cynenix.adapp.data.model.TopicForm
import com.cynenix.adapp.service.TopicService

import kotlinx.coroutines.flow.FlowCollector

/** 列表滚动接近末尾时分页加载下一批章节题目。 */
internal class TopicPageCollector(
    private val subjectType: Int,
    private val chapter: String,
    private val pageSize: Int,
    private val topics: MutableState<List<TopicForm>>,
    private val hasMore: MutableState<Boolean>,
    private val loadingMore: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val offset: MutableState<Int>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Loads only near the end. With 20 topics loaded, positions 15 and above trigger a load.
        // The loadingMore flag stops repeated emits from starting a second fetch.
        if (value >= topics.value.size - 5 && hasMore.value && !loadingMore.value && !loading.value) {
            loadingMore.value = true
            try {
                val next = TopicService.getTopicsByChapterPaged(subjectType, chapter, offset.value, pageSize)
                topics.value = topics.value + next
                offset.value = offset.value + pageSize
                // A page shorter than pageSize is the last one, so paging stops.
                hasMore.value = next.size >= pageSize
            } catch (e: Exception) {
                // Any failure also stops paging for the rest of the list's life.
                hasMore.value = false
            }
            loadingMore.value = false
        }
    }
}
