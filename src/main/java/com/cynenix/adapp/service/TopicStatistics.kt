package com.cynenix.adapp.service

/**
 * 题目统计数据类
 */
data class TopicStatistics(
    val totalCount: Int,
    val highCount: Int,
    val fallibilityCount: Int,
    val sprintCount: Int,
    val secrecyCount: Int,
    val collectedCount: Int
)
