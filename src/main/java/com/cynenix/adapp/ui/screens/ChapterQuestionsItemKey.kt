/*
 * Key lambda for a lazy list: it looks up the topic and passes index and topic to key.
 */
package com.cynenix.adapp.ui.screens

import com.cynenix.adapp.data.model.TopicForm

internal class ChapterQuestionsItemKey(
    private val key: (Int, TopicForm) -> Any,
    private val items: List<TopicForm>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
