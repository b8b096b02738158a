/*
 * Turns an index into the content type of items[index]; an out-of-range index throws.
 */
package com.cynenix.adapp.ui.screens

class ItemContentTypeProvider(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int) = contentType(items[index])
}
