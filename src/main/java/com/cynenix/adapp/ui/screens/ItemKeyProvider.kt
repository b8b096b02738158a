/*
 * Turns an index into the key of items[index]; an out-of-range index throws.
 */
package com.cynenix.adapp.ui.screens

class ItemKeyProvider(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int) = key(items[index])
}
