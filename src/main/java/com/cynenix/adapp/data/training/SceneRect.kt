/*
 * Holds four float rectangle edges; dashed defaults to false when omitted.
 */
package com.cynenix.adapp.data.training

data class SceneRect(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    val dashed: Boolean = false,
)
