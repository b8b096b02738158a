package com.cynenix.adapp.ui.screens

/**
 * Default per-item provider for LazyList items: always yields null.
 */
object DefaultItemKey : (Any?) -> Any? {

    /**
     * A null key makes the lazy list key each item by position.
     */
    override fun invoke(item: Any?) = null
}
