/*
 * Keeps a map from event name to listener list. `on` and `off` change it under the object's lock.
 * `emit` copies the list under that lock and then calls each listener outside it, on the emitting
 * thread, so a listener can subscribe or unsubscribe while it runs.
 */
package com.cynenix.adapp.util

import java.util.concurrent.CopyOnWriteArrayList

/** In-process events between screens and stores: listeners are removed by the same instance. */
object EventBus {
    private val listeners = mutableMapOf<String, CopyOnWriteArrayList<(Any?) -> Unit>>()

    @Synchronized
    fun on(event: String, listener: (Any?) -> Unit) {
        listeners.getOrPut(event) { CopyOnWriteArrayList() }.add(listener)
    }

    @Synchronized
    fun off(event: String, listener: (Any?) -> Unit) {
        listeners[event]?.remove(listener)
    }

    fun emit(event: String, data: Any? = null) {
        val current = synchronized(this) { listeners[event]?.toList().orEmpty() }
        // Listeners run in the order they were added. If one throws, the rest of the snapshot is
        // skipped.
        current.forEach { it(data) }
    }
}
