/*
 * Defines drawings for five practice items as FieldTrack values, with every coordinate normalized
 * to 0..1. of picks a track by project id; any other id, empty included, gets reverseParking. Each
 * track bundles solid or dashed scene polylines, SceneRect bays, text labels, a reference path and
 * stepFractions. Both parking tracks pair the bay rect with a dashed rect whose first and third
 * values are both 0.74, marked as its centre line, while hillStart, rightAngle and curve pass no
 * bays. stepFractions rise strictly in every track and all end at 0.96, from seven entries in
 * reverseParking to five in rightAngle and curve.
 */
package com.cynenix.adapp.data.training

/**
 * 各训练项目的场景轨迹定义（场地 + 标准轨迹），坐标为 0~1 归一化值。
 */
object FieldPaths {

    /** 已知项目的轨迹；未登记的项目回落到倒车入库。 */
    fun of(projectId: String): FieldTrack = when (projectId) {
        "side_parking" -> sideParking
        "hill_start" -> hillStart
        "right_angle" -> rightAngle
        "curve" -> curve
        else -> reverseParking
    }

    /**
     * Turns x-to-y pairs into ScenePoint values in argument order, so each polyline or path keeps
     * the sequence it is written in and has one point per pair. For example, points(0.1f to 1f,
     * 0.1f to 0.04f) gives two points sharing x 0.1, a straight vertical stroke. The order matters
     * for path: hillStart's path keeps x at 0.40 while y goes 0.96, 0.72, 0.58, 0.50, 0.40, 0.16,
     * so it crosses the stop line at y 0.56 between its third and fourth points. reverseParking's
     * path reaches 0.77 to 0.27 twice, mid-list and as its last point.
     */
    private fun points(vararg xy: Pair<Float, Float>) = xy.map { ScenePoint(it.first, it.second) }

    // ── 倒车入库 ────────────────────────────────────────────────────────
    private val reverseParking = FieldTrack(
        scene = listOf(
            SceneStroke(points(0.1f to 1f, 0.1f to 0.04f)),
            SceneStroke(points(0.5f to 1f, 0.5f to 0.46f)),
            SceneStroke(points(0.1f to 0.86f, 0.5f to 0.86f), dashed = true), // 起点线
        ),
        bays = listOf(
            SceneRect(0.54f, 0.1f, 0.94f, 0.44f),                         // 库位
            SceneRect(0.74f, 0.1f, 0.74f, 0.44f, dashed = true),          // 库位中线
        ),
        labels = listOf(
            SceneLabel(0.6f, 0.24f, "右库"),
            SceneLabel(0.18f, 0.83f, "起点线"),
        ),
        path = points(
            0.30f to 0.96f, 0.30f to 0.58f, 0.33f to 0.51f,
            0.42f to 0.46f, 0.55f to 0.40f, 0.66f to 0.34f,
            0.77f to 0.27f, 0.79f to 0.29f, 0.70f to 0.22f,
            0.57f to 0.20f, 0.45f to 0.25f, 0.38f to 0.36f,
            0.35f to 0.48f, 0.39f to 0.54f, 0.47f to 0.48f,
            0.58f to 0.38f, 0.68f to 0.31f, 0.77f to 0.27f,
        ),
        stepFractions = listOf(0.06f, 0.16f, 0.30f, 0.42f, 0.50f, 0.70f, 0.96f),
    )

    // ── 侧方停车 ────────────────────────────────────────────────────────
    private val sideParking = FieldTrack(
        scene = listOf(
            SceneStroke(points(0.06f to 0.46f, 0.96f to 0.46f)),
            SceneStroke(points(0.06f to 0.96f, 0.20f to 0.96f)),
            SceneStroke(points(0.20f to 0.60f, 0.52f to 0.60f), dashed = true),
        ),
        bays = listOf(
            SceneRect(0.54f, 0.10f, 0.94f, 0.46f),                        // 库位
            SceneRect(0.74f, 0.10f, 0.74f, 0.46f, dashed = true),         // 库位中线
        ),
        labels = listOf(
            SceneLabel(0.60f, 0.30f, "库位"),
            SceneLabel(0.24f, 0.90f, "车道"),
        ),
        path = points(
            0.10f to 0.70f, 0.32f to 0.70f, 0.36f to 0.62f, 0.43f to 0.52f,
            0.52f to 0.43f, 0.63f to 0.33f, 0.73f to 0.27f, 0.74f to 0.24f,
            0.64f to 0.21f, 0.53f to 0.27f, 0.45f to 0.38f, 0.43f to 0.50f,
            0.49f to 0.60f, 0.62f to 0.68f, 0.79f to 0.70f,
        ),
        stepFractions = listOf(0.10f, 0.26f, 0.40f, 0.54f, 0.64f, 0.96f),
    )

    // ── 坡道起步 ────────────────────────────────────────────────────────
    private val hillStart = FieldTrack(
        scene = listOf(
            // 两条竖向实线为坡道两侧边线。
            SceneStroke(points(0.16f to 0.96f, 0.16f to 0.06f)),          // 左坡边
            SceneStroke(points(0.84f to 0.96f, 0.84f to 0.06f)),          // 右坡边
            SceneStroke(points(0.16f to 0.56f, 0.84f to 0.56f)),          // 停车线
            SceneStroke(points(0.62f to 0.96f, 0.62f to 0.06f), dashed = true), // 30cm 参考虚线
        ),
        bays = emptyList(),
        labels = listOf(
            SceneLabel(0.20f, 0.52f, "停车线"),
            SceneLabel(0.64f, 0.88f, "30cm"),
            SceneLabel(0.42f, 0.12f, "坡顶"),
        ),
        path = points(0.40f to 0.96f, 0.40f to 0.72f, 0.40f to 0.58f, 0.40f to 0.50f, 0.40f to 0.40f, 0.40f to 0.16f),
        stepFractions = listOf(0.10f, 0.36f, 0.46f, 0.55f, 0.66f, 0.96f),
    )

    // ── 直角转弯 ────────────────────────────────────────────────────────
    private val rightAngle = FieldTrack(
        scene = listOf(
            // 外侧与内侧边线为实线，出口端为虚线。
            SceneStroke(points(0.90f to 0.98f, 0.90f to 0.18f, 0.08f to 0.18f)),
            SceneStroke(points(0.66f to 0.98f, 0.66f to 0.44f, 0.08f to 0.44f)),
            SceneStroke(points(0.08f to 0.44f, 0.08f to 0.18f), dashed = true),
        ),
        bays = emptyList(),
        labels = listOf(
            SceneLabel(0.68f, 0.48f, "内角"),
            SceneLabel(0.30f, 0.30f, "左转"),
        ),
        path = points(
            0.78f to 0.96f, 0.78f to 0.62f, 0.77f to 0.52f,
            0.73f to 0.44f, 0.66f to 0.37f, 0.56f to 0.32f,
            0.44f to 0.30f, 0.30f to 0.30f, 0.14f to 0.30f,
        ),
        stepFractions = listOf(0.10f, 0.34f, 0.58f, 0.78f, 0.96f),
    )

    // ── 曲线行车 ────────────────────────────────────────────────────────
    private val curve = FieldTrack(
        scene = listOf(
            // 上下两条弯道边线，中间为可走区域。
            SceneStroke(points(
                0.06f to 0.30f, 0.20f to 0.20f, 0.36f to 0.20f, 0.50f to 0.30f,
                0.62f to 0.48f, 0.74f to 0.64f, 0.86f to 0.72f, 0.96f to 0.74f,
            )),
            SceneStroke(points(
                0.06f to 0.68f, 0.20f to 0.50f, 0.36f to 0.44f, 0.50f to 0.50f,
                0.62f to 0.68f, 0.74f to 0.86f, 0.86f to 0.94f, 0.96f to 0.96f,
            )),
        ),
        bays = emptyList(),
        labels = listOf(
            SceneLabel(0.10f, 0.22f, "入弯"),
            SceneLabel(0.82f, 0.66f, "出弯"),
        ),
        path = points(
            0.08f to 0.48f, 0.18f to 0.36f, 0.30f to 0.32f, 0.42f to 0.37f, // 沿弯道行车
            0.52f to 0.49f, 0.61f to 0.64f, 0.71f to 0.78f, 0.82f to 0.86f,
            0.94f to 0.88f,
        ),
        stepFractions = listOf(0.10f, 0.32f, 0.52f, 0.74f, 0.96f),
    )
}
