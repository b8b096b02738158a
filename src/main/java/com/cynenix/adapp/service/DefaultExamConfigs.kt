package com.cynenix.adapp.service

import com.cynenix.adapp.data.model.SubjectType

/**
 * 默认考试配置
 */
object DefaultExamConfigs {
    /**
     * 科目1默认配置
     */
    val SUBJECT_ONE = ExamConfig(
        subjectType = SubjectType.SUBJECT_ONE,
        totalQuestions = 100,
        singleChoiceQuestions = 40,
        judgeQuestions = 60,
        multiChoiceQuestions = 0,
        timeLimit = 45
    )
    
    /**
     * 科目4默认配置
     */
    val SUBJECT_FOUR = ExamConfig(
        subjectType = SubjectType.SUBJECT_FOUR,
        totalQuestions = 50,
        singleChoiceQuestions = 20,
        judgeQuestions = 25,
        multiChoiceQuestions = 5,
        timeLimit = 30
    )
}
