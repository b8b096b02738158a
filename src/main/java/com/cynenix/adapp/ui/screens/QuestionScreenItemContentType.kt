/*
 * Turns a list position into the content type that contentType gives for the item there; an index
 * out of range throws.
 */
package com.cynenix.adapp.ui.screens

// Maps a lazy list index to the content type of the item at that index
class QuestionScreenItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
