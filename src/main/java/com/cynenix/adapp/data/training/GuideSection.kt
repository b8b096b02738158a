package com.cynenix.adapp.data.training

/** 一节指南：标题 + 可选提示 + 若干条目。 */
data class GuideSection(
    val title: String,
    val subtitle: String? = null,
    val items: List<GuideItem>,
)
