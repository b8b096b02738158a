/*
 * Compile-time integer codes 1 to 4; ExamGuide.subjectType holds one of them.
 */
package com.cynenix.adapp.data.model

object SubjectType {

    const val SUBJECT_ONE = 1

    const val SUBJECT_TWO = 2

    const val SUBJECT_THREE = 3

    const val SUBJECT_FOUR = 4
}
