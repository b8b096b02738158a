package com.cynenix.adapp.data.training

/**
 * Equality compares keyPoints and steps element by element, in list order.
 */
data class RoadProject(
    val id: String,
    val name: String,
    val phase: String,
    val keyPoints: List<String>,
    val steps: List<String>,
)
