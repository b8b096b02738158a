package com.cynenix.adapp.service

/**
 * 错误原因记录
 */
data class ErrorCauseRecord(
    val time: Long = System.currentTimeMillis(),
    val subject: Int = 1,
    val chapter: String = "",
    val cause: String = ""
)
