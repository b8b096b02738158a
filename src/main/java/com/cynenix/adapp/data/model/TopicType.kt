/*
 * Compile-time integer codes 1 to 3 for JUDGE, SINGLE_CHOICE and MULTI_CHOICE topics.
 */
package com.cynenix.adapp.data.model

object TopicType {

    const val JUDGE = 1

    const val SINGLE_CHOICE = 2

    const val MULTI_CHOICE = 3
}
