package com.cynenix.adapp.data.training

/**
 * appliesTo may be null, so an item can be built with only a title and detail.
 */
data class GuideItem(val title: String, val detail: String, val appliesTo: String? = null)
