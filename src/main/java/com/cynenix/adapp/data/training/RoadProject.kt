package com.cynenix.adapp.data.training

/**
 * Equality compares points and boardSteps element by element, in list order.
 */
data class RoadProject(
    val id: String,
    val name: String,
    val tag: String,
    val points: List<String>,
    val boardSteps: List<String>,
)
