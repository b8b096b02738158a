package com.cynenix.adapp.data.training

/** 灯语情景：编号 / 题面 / 标准答案 / 解析。 */
data class LightScenario(val id: String, val condition: String, val light: String, val explain: String)
