/*
 * Returns null for every item, so all items share one content type.
 */
package com.cynenix.adapp.ui.screens

// Default content type of the lazy list items: always null
object QuestionScreenNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
