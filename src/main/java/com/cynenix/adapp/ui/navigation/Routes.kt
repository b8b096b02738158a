/*
 * Holds the navigation route strings. Each screen has a plain name, and screens that take input
 * also have an _ARG pattern that starts with that name and marks its arguments in braces. Values
 * sent to those arguments are placed into the pattern's path segments or its query part.
 */
package com.cynenix.adapp.ui.navigation

/**
 * 路由常量。
 */
object Routes {
    const val SPLASH = "splash"

    // 主页面
    const val HOME = "home"                   // 练驾主页
    const val TRAINING_PLAN = "training_plan" // 训练路线
    const val PRE_EXAM_CHECKLIST = "pre_exam_checklist" // 考前准备
    const val ROAD_PROJECT = "road_project"   // 道路考试项目
    /**
     * The braces mark where a concrete value goes, so "road_project/7" matches this pattern with
     * projectId set to 7.
     */
    const val ROAD_PROJECT_ARG = "road_project/{projectId}"
    const val FIELD_PROJECT = "field_project" // 场地考试项目
    const val FIELD_PROJECT_ARG = "field_project/{projectId}"
    const val VEHICLE_PROFILE = "vehicle_profile" // 车型配置
    const val TRAFFIC_LOGO_CATEGORY = "traffic_logo_category"
    const val STUDY_RECORDS = "study_records"
    const val SIMULATION_EXAM = "simulation_exam" // 模拟考试

    // 子页面 — 答题
    const val CHAPTER_QUESTIONS = "chapter_questions"
    const val CHAPTER_QUESTIONS_ARG = "chapter_questions/{subjectType}/{chapter}"
    const val QUESTION = "question"
    /**
     * practiceType and subjectType are required path segments. catType, catValue and catTitle come
     * after "?" as query parameters, so they are matched by name rather than by position.
     */
    const val QUESTION_ARG = "question/{practiceType}/{subjectType}?catType={catType}&catValue={catValue}&catTitle={catTitle}"
    const val QUESTION_PROGRESS = "question_progress"
    const val QUESTION_PROGRESS_ARG = "question_progress/{practiceType}/{subjectType}/{currentIndex}"
    const val PRACTICE_RESULT = "practice_result"
    /**
     * All six values are path segments, so each one must be present and in this order.
     */
    const val PRACTICE_RESULT_ARG = "practice_result/{practiceType}/{subjectType}/{total}/{correct}/{wrong}/{time}"
    const val EXAM_GUIDE = "exam_guide"
    const val EXAM_GUIDE_ARG = "exam_guide/{subjectType}"
    const val EXAM_RESULT = "exam_result"
    const val EXAM_RESULT_ARG = "exam_result/{subjectType}/{score}/{total}/{correct}/{wrong}/{minutes}"

    // 子页面 — 收藏
    const val FAVORITES = "favorites"

    // 子页面 — 错题
    const val WRONG_QUESTIONS = "wrong_questions"

    // 冲刺
    const val MEMORY_CARDS = "memory_cards"
    const val LIGHT_SIM = "light_sim"

    // 子页面 — 个人/法务
    const val SETTINGS = "settings"
    const val TRAINING_LOG = "training_log"
    const val TRAFFIC_LOGO_LIST = "traffic_logo_list"
    const val TRAFFIC_LOGO_LIST_ARG = "traffic_logo_list/{group}"
    const val TRAFFIC_LOGO_DETAIL = "traffic_logo_detail"
    const val TRAFFIC_LOGO_DETAIL_ARG = "traffic_logo_detail/{group}/{name}"
    const val MINE = "mine"
    const val AGREEMENT = "agreement"
    /**
     * The url is passed as a query value, so any "/", "?" or "&" inside it must be encoded or the
     * route will not parse as intended.
     */
    const val AGREEMENT_ARG = "agreement?url={url}&title={title}"
}
