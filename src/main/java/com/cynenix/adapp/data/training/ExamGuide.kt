package com.cynenix.adapp.data.training

/**
 * 报名 / 考试指南（纯结构化内容）。
 */
data class ExamGuide(

    /** 对应 SubjectType 的 SUBJECT_*，决定要展示哪套指南。 */
    val subjectType: Int,

    val title: String,

    /** 副标题 / 适用说明。 */
    val subtitle: String,

    /** 考试合格标准，单独亮出。 */
    val passLine: String,

    /** 考试规则要点。 */
    val summary: List<String>,

    /** 展开的章节列表。 */
    val sections: List<GuideSection>,

    /** 文末提示。 */
    val footnote: String,
)
