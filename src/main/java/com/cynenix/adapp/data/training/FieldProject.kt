package com.cynenix.adapp.data.training

/**
 * 外训项目：编号 / 名称 / 副标题 / 时长 / 关键要点 / C2 说明 / 分步引导。
 */
data class FieldProject(
    val id: String,
    val name: String,
    val subtitle: String,
    val suggestedMinutes: Int,
    val commonFaults: List<String>,
    val c2Note: String,
    val steps: List<FieldStep>,
)
