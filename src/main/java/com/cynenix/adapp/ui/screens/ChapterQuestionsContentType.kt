/*
 * Content-type lambda for a lazy list: it reads items[index] and returns null.
 */
package com.cynenix.adapp.ui.screens

import com.cynenix.adapp.data.model.TopicForm

internal class ChapterQuestionsContentType(
    private val items: List<TopicForm>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
