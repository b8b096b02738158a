package com.cynenix.adapp.data.training

/** 场景中的一个点，坐标为 0~1 归一化值（x 向右，y 向下）。 */
data class ScenePoint(
    val x: Float,
    val y: Float,
)
