package com.cynenix.adapp.ui.screens

/** 检查项分组数据类 */
internal data class ChecklistGroup(val title: String, val items: List<ChecklistItem>)
