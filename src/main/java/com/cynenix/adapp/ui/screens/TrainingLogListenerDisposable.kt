/*
 * Removes the training-log update listener from EventBus when the owning effect leaves
 * composition.
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.cynenix.adapp.service.TrainingLogStore
import com.cynenix.adapp.util.EventBus

internal class TrainingLogListenerDisposable(
    private val listener: (Any?) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        EventBus.off(TrainingLogStore.EVENT_UPDATED, listener)
    }
}
