package com.cynenix.adapp.data.training

/**
 * Read-only list of plain strings, so any matching against it needs exact text.
 */
val TRAINING_ISSUE_TAGS = listOf("压线", "熄火", "忘打灯", "车速过快", "车速过慢", "方向打晚", "方向打早", "点位看错", "观察不足", "后溜", "停车超30cm", "心态紧张")
