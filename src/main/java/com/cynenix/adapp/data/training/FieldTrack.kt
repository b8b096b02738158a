/*
 * Turns a 0..1 progress into a position and heading along the path by arc length: segment-length
 * prefix sums are built once, then poseAt finds the covering segment and interpolates within it.
 */
package com.cynenix.adapp.data.training

import kotlin.math.atan2
import kotlin.math.hypot

/** 场景轨道：场地线条、矩形、标签与行驶路径；stepFractions 给出每步在 path 上的进度。 */
data class FieldTrack(
    val scene: List<SceneStroke>,     // 场地线条
    val bays: List<SceneRect>,        // 矩形区域
    val labels: List<SceneLabel>,     // 文字标签
    val path: List<ScenePoint>,       // 行驶轨迹
    val stepFractions: List<Float>,   // 每步在 path 上的进度 0..1
) {
    // path 段长累积（前缀和），按 progress 插值得位姿。
    private val cumulative: FloatArray = FloatArray(path.size).also { acc ->
        for (i in 1 until path.size) {
            acc[i] = acc[i - 1] +
                hypot(path[i].x - path[i - 1].x, path[i].y - path[i - 1].y)
        }
    }
    private val totalLength = cumulative.lastOrNull() ?: 0f

    /** progress 0..1 → 位(x,y)+朝向 deg。path 空→默认；单点→静止；多点→按段长插值。 */
    fun poseAt(progress: Float): TrackPose {
        if (path.isEmpty()) return TrackPose(0.5f, 0.5f, 0f)
        if (path.size == 1) return TrackPose(path[0].x, path[0].y, 0f)
        val target = progress.coerceIn(0f, 1f) * totalLength
        var i = 1
        // Finds the first point whose distance reaches target. For example, cumulative 0,3,5 with
        // progress 0.8 gives target 4, i=2 and f=0.5.
        while (i < cumulative.size - 1 && cumulative[i] < target) i++
        val a = path[i - 1]; val b = path[i]
        val seg = cumulative[i] - cumulative[i - 1]
        // Repeated points make a zero-length segment, and f=0 avoids dividing by zero.
        val f = if (seg <= 0f) 0f else ((target - cumulative[i - 1]) / seg).coerceIn(0f, 1f)
        val dx = b.x - a.x; val dy = b.y - a.y
        // Heading is the segment direction in degrees, with 0 along +x.
        return TrackPose(a.x + dx * f, a.y + dy * f, Math.toDegrees(atan2(dy.toDouble(), dx.toDouble())).toFloat())
    }
}
