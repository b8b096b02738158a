package com.cynenix.adapp.viewmodel

/**
 * 交通标识分组数据类
 */
data class TrafficLogoGroup(
    val groupName: String,
    val originalGroupName: String,
    val logoCount: Int,
    val logoList: List<String>
)
