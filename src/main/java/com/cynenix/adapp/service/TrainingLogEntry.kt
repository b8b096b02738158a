package com.cynenix.adapp.service

/**
 * 训练记录条目
 */
data class TrainingLogEntry(
    val id: Long = System.currentTimeMillis(),
    val date: String = "",
    val projectId: String = "",
    val projectName: String = "",
    val minutes: Int = 0,
    val issueTag: String = "",
    val note: String = "",
    val coachComment: String? = null
)
