/*
 * Holds an ordered list of ScenePoint values; dashed defaults to false.
 */
package com.cynenix.adapp.data.training

data class SceneStroke(
    val points: List<ScenePoint>,
    val dashed: Boolean = false,
)
