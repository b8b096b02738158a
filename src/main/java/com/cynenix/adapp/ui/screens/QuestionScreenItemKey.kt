/*
 * Turns a list position into the key that the key function gives for that item.
 */
package com.cynenix.adapp.ui.screens

// Maps a lazy list index to the key of the item at that index
class QuestionScreenItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
