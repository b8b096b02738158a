package com.cynenix.adapp.data.training

/** 记忆卡：提示 / 解释。 */
data class MemoryCard(val cue: String, val explain: String)
