package com.cynenix.adapp.service

import com.cynenix.adapp.util.Prefs
import com.google.gson.Gson

/**
 * 答题状态管理器（使用 Prefs）
 * 用于保存、恢复答题状态
 */
object AnswerStateManager {
    
    private val gson = Gson()
    
    // ==================== 答题状态管理（每道题独立保存）====================
    
    /**
     * 生成答题状态 Key
     */
    fun generatePracticeStateKey(practiceType: String, subjectType: Int): String {
        return "practice_state_${practiceType}_${subjectType}"
    }
    
    /**
     * 生成练习进度 Key
     */
    fun generatePracticeProgressKey(practiceType: String, subjectType: Int): String {
        return "practice_progress_${practiceType}_${subjectType}"
    }
    
    /**
     * 加载指定题目的答题状态
     * @param practiceStateKey 练习状态 Key
     * @param questionIndex 题目索引
     * @return 答题状态，如果不存在则返回 null
     */
    fun loadAnswerState(practiceStateKey: String, questionIndex: Int): AnswerState? {
        // Must match the keys built in saveAnswerState and clearAllQuestionStates, e.g.
        // "practice_state_x_1_question_3".
        val questionKey = "${practiceStateKey}_question_$questionIndex"
        val json = Prefs.getString(questionKey)
        // An empty string means absent or cleared, because the clear methods write "" instead of
        // removing the key.
        return if (json.isNotEmpty()) {
            try {
                // Unparsable JSON yields null instead of throwing.
                gson.fromJson(json, AnswerState::class.java)
            } catch (e: Throwable) {
                null
            }
        } else {
            null
        }
    }
    
    /**
     * 保存答题状态
     * @param practiceStateKey 练习状态 Key
     * @param state 答题状态
     */
    fun saveAnswerState(practiceStateKey: String, state: AnswerState) {
        // 保存当前题目状态
        val questionKey = "${practiceStateKey}_question_${state.currentQuestionIndex}"
        val json = gson.toJson(state)
        Prefs.putString(questionKey, json)
        
        // 同时保存当前状态（用于恢复）
        // The latest save also goes under the bare key, which checkContinuePractice reads, so it
        // always holds the most recently saved question.
        Prefs.putString(practiceStateKey, json)
    }
    
    /**
     * 清除答题状态
     * @param practiceStateKey 练习状态 Key
     */
    fun clearAnswerState(practiceStateKey: String) {
        // Per-question entries are left in place, so loadAnswerState still returns them.
        Prefs.putString(practiceStateKey, "")
    }
    
    /**
     * 清除所有题目状态
     * @param practiceStateKey 练习状态 Key
     * @param totalQuestions 总题目数
     */
    fun clearAllQuestionStates(practiceStateKey: String, totalQuestions: Int) {
        Prefs.putString(practiceStateKey, "")
        // Only indices 0 until totalQuestions are cleared; entries at higher indices remain.
        for (i in 0 until totalQuestions) {
            val questionKey = "${practiceStateKey}_question_$i"
            Prefs.putString(questionKey, "")
        }
    }
    
    // ==================== 答题进度管理（用于恢复）====================
    
    /**
     * 加载练习进度
     * @param progressKey 进度 Key
     * @return 练习进度，如果不存在则返回 null
     */
    fun loadPracticeProgress(progressKey: String): PracticeProgress? {
        val json = Prefs.getString(progressKey)
        return if (json.isNotEmpty()) {
            try {
                gson.fromJson(json, PracticeProgress::class.java)
            } catch (e: Throwable) {
                null
            }
        } else {
            null
        }
    }
    
    /**
     * 保存练习进度
     * @param progressKey 进度 Key
     * @param progress 练习进度
     */
    fun savePracticeProgress(progressKey: String, progress: PracticeProgress) {
        val json = gson.toJson(progress)
        Prefs.putString(progressKey, json)
    }
    
    // ==================== 便捷方法 ====================
    
    /**
     * 检查是否有保存的答题进度
     * @param practiceStateKey 练习状态 Key
     * @return 如果有保存的进度，返回题目索引，否则返回 null
     */
    fun checkContinuePractice(practiceStateKey: String): Int? {
        val json = Prefs.getString(practiceStateKey)
        return if (json.isNotEmpty()) {
            val state: AnswerState? = try {
                gson.fromJson(json, AnswerState::class.java)
            } catch (e: Throwable) {
                null
            }
            // Index 0 returns null, the same as having no saved state.
            if (state != null && state.currentQuestionIndex > 0) state.currentQuestionIndex else null
        } else {
            null
        }
    }
}
