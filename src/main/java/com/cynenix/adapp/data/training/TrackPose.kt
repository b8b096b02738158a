package com.cynenix.adapp.data.training

/**
 * Angle is the heading in degrees; no range is enforced here, so any float is accepted.
 */
data class TrackPose(
    val x: Float,
    val y: Float,
    val angle: Float,
)
