package com.cynenix.adapp.data.training

/** 一个练车步骤的"教练式"指令。 */
data class FieldStep(
    val title: String,     // 步骤名
    val focus: String,     // 方向盘怎么打
    val gear: String,      // 换挡建议
    val mirror: String,    // 该看哪
    val voice: String,     // 教练风格的一句指令
)
