/*
 * Holds a text label anchored at float x and y coordinates.
 */
package com.cynenix.adapp.data.training

data class SceneLabel(
    val x: Float,
    val y: Float,
    val text: String,
)
