package com.cynenix.adapp.service

/**
 * 默认考试配置
 */
object DefaultExamConfigs {
    /**
     * 科目1默认配置
     */
    val SUBJECT_ONE = ExamConfig(
        subjectType = 1,
        totalQuestions = 100,
        singleChoiceCount = 40,
        judgmentCount = 60,
        multiChoiceCount = 0,
        duration = 45
    )
    
    /**
     * 科目4默认配置
     */
    val SUBJECT_FOUR = ExamConfig(
        subjectType = 4,
        totalQuestions = 50,
        singleChoiceCount = 20,
        judgmentCount = 25,
        multiChoiceCount = 5,
        duration = 30
    )
}
