package com.cynenix.adapp.data.training

/**
 * Angle has no unit or range enforced here; any float is accepted.
 */
data class TrackPose(
    val x: Float,
    val y: Float,
    val angle: Float,
)
