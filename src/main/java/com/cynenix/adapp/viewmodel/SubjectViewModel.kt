/*
 * Sits between screens and TopicService, turning a subject number (1 or 4) and a practice-type
 * string into a PracticeMode and returning the matching topic lists. Most methods pass straight
 * through to TopicService; a few build their own list, such as the daily-ten rotation, the
 * shuffled sprint list and the merged wrong-answer lists deduplicated by id. Favorites read and
 * write the collect status through TopicService.topicDao. Secrecy statistics live in Prefs as one
 * Gson JSON string per subject: getSecrecyStats reads it, updateSecrecyStats rewrites it in full,
 * and resetSecrecyStats blanks it and also clears saved answers through AnswerStateManager.
 */
package com.cynenix.adapp.viewmodel

import com.cynenix.adapp.data.model.PracticeMode
import com.cynenix.adapp.data.model.TopicForm
import com.cynenix.adapp.service.AnswerStateManager
import com.cynenix.adapp.service.DefaultExamConfigs
import com.cynenix.adapp.service.ExamConfig
import com.cynenix.adapp.service.TopicService
import com.cynenix.adapp.util.Prefs
import com.google.gson.Gson
import kotlin.random.Random

/**
 * 科目ViewModel
 * 管理驾考科目的数据和收藏/统计功能
 */
object SubjectViewModel {

    /** 当前练习题目列表 */
    var currentPracticeQuestions: List<TopicForm> = emptyList()

    /**
     * 获取顺序练习题目
     * @param subjectType 科目类型 (1 或 4)
     * @return 顺序练习题列表
     */
    fun getOrderPracticeTopics(subjectType: Int): List<TopicForm> {
        return TopicService.getPracticeTopics(subjectType, PracticeMode.ORDER)
    }

    /**
     * 获取每日十题
     * 基于日期计算起始偏移，每天不同但当天稳定
     * @param subjectType 科目类型 (1 或 4)
     * @return 每日十题列表
     */
    fun getDailyTopics(subjectType: Int): List<TopicForm> {
        val allTopics = TopicService.getPracticeTopics(subjectType, PracticeMode.ORDER)
        // Returning early on an empty list also keeps the modulo below from dividing by zero. The
        // offset is whole UTC days since the epoch times ten, modulo the list size, so each day
        // starts ten topics later: with 1500 topics, day 20000 gives 200000 % 1500 = 500 and the
        // next day 510. The list is rotated to begin at that offset and cut to ten, wrapping past
        // the end; a list shorter than ten comes back whole.
        if (allTopics.isEmpty()) return emptyList()

        // 基于日期的起始偏移
        val offset = (System.currentTimeMillis() / 86400000L * 10 % allTopics.size).toInt()

        // 从偏移处循环取前10题作为每日十题
        return (allTopics.drop(offset) + allTopics.take(offset)).take(10)
    }

    /**
     * 获取速刷题目（随机）
     * @param subjectType 科目类型 (1 或 4)
     * @return 速刷题列表
     */
    fun selectSprintTopicLists(subjectType: Int): List<TopicForm> {
        val allTopics = TopicService.getPracticeTopics(subjectType, PracticeMode.ORDER)
        // Uses the full ORDER list in a new random order on every call, so two calls rarely agree.
        return allTopics.shuffled(Random)
    }

    /**
     * 按练习类型获取精选题目
     * @param subjectType 科目类型 (1 或 4)
     * @param practiceType 练习类型 (choice, fallibility, etc.)
     * @return 题目列表
     */
    fun selectChoice500TopicLists(subjectType: Int, practiceType: String): List<TopicForm> {
        // "choice" and "high" both select HIGH; any other string, including "random" or "secrecy",
        // falls back to ORDER.
        val mode = when (practiceType) {
            "choice" -> PracticeMode.HIGH
            "high" -> PracticeMode.HIGH
            "fallibility" -> PracticeMode.FALLIBILITY
            "sprint" -> PracticeMode.SPRINT
            else -> PracticeMode.ORDER
        }
        return TopicService.getPracticeTopics(subjectType, mode)
    }

    /**
     * 获取高频考点
     * @param subjectType 科目类型 (1 或 4)
     * @return 高频考点题列表
     */
    fun selectHighTopicLists(subjectType: Int): List<TopicForm> {
        return TopicService.getPracticeTopics(subjectType, PracticeMode.HIGH)
    }

    /**
     * 保密题库
     * @param subjectType 科目类型 (1 或 4)
     * @return 保密题列表
     */
    fun selectSecrecyTopicLists(subjectType: Int): List<TopicForm> {
        val secrecyList = TopicService.getPracticeTopics(subjectType, PracticeMode.SECRECY)
        // An empty secrecy list is replaced by the subject's fallibility topics, so callers cannot
        // tell which source they got.
        if (secrecyList.isNotEmpty()) return secrecyList
        // 如果没有专门的保密题库，返回易错题
        return TopicService.getFallibilityTopics(subjectType)
    }

    /**
     * 获取错题重做列表（聚合）
     * @param subjectType 科目类型 (1 或 4)
     * @return 错题列表
     */
    fun getWrongPracticeTopics(subjectType: Int): List<TopicForm> {
        // Wrong topics from six modes are appended in a fixed order, so a topic missed in several
        // modes appears several times before the id deduplication below.
        val allWrong = mutableListOf<TopicForm>()
        allWrong.addAll(TopicService.getWrongTopics(subjectType, PracticeMode.ORDER))
        allWrong.addAll(TopicService.getWrongTopics(subjectType, PracticeMode.HIGH))
        allWrong.addAll(TopicService.getWrongTopics(subjectType, PracticeMode.FALLIBILITY))
        allWrong.addAll(TopicService.getWrongTopics(subjectType, PracticeMode.SPRINT))
        allWrong.addAll(TopicService.getWrongTopics(subjectType, PracticeMode.SECRECY))
        allWrong.addAll(TopicService.getWrongTopics(subjectType, PracticeMode.CATEGORY))
        // 按 id 去重（保留首次出现的位置，取最后出现的题目）
        return allWrong.associateBy { it.id }.values.toList()
    }

    /**
     * 获取全部错题
     * @return 所有错题列表
     */
    fun getAllWrongPracticeTopics(): List<TopicForm> {
        // Same gathering as getWrongPracticeTopics, done for subject 1 and then subject 4, so
        // subject 1 entries come first.
        val allWrong = mutableListOf<TopicForm>()
        for (subjectType in listOf(1, 4)) {
            allWrong.addAll(TopicService.getWrongTopics(subjectType, PracticeMode.ORDER))
            allWrong.addAll(TopicService.getWrongTopics(subjectType, PracticeMode.HIGH))
            allWrong.addAll(TopicService.getWrongTopics(subjectType, PracticeMode.FALLIBILITY))
            allWrong.addAll(TopicService.getWrongTopics(subjectType, PracticeMode.SPRINT))
            allWrong.addAll(TopicService.getWrongTopics(subjectType, PracticeMode.SECRECY))
            allWrong.addAll(TopicService.getWrongTopics(subjectType, PracticeMode.CATEGORY))
        }
        // associateBy keeps the first position of each id and the last topic object seen for it,
        // so an id shared across subjects or modes yields a single entry.
        return allWrong.associateBy { it.id }.values.toList()
    }

    /**
     * 获取错题（指定科目和模式）
     */
    fun getWrongTopics(subjectType: Int, mode: PracticeMode): List<TopicForm> {
        return TopicService.getWrongTopics(subjectType, mode)
    }

    /**
     * 获取易错题
     */
    fun getFallibilityTopics(subjectType: Int): List<TopicForm> {
        return TopicService.getFallibilityTopics(subjectType)
    }

    /**
     * 获取模拟考题目
     */
    fun getExamTopics(subjectType: Int): List<TopicForm> {
        val config = getExamConfig(subjectType)
        return TopicService.getExamTopics(config)
    }

    /**
     * 获取考试配置
     */
    fun getExamConfig(subjectType: Int): ExamConfig {
        // Any value other than 4, including invalid subjects, gets the subject one configuration.
        return if (subjectType == 4) {
            DefaultExamConfigs.SUBJECT_FOUR
        } else {
            DefaultExamConfigs.SUBJECT_ONE
        }
    }

    /**
     * 添加收藏
     */
    fun addFavorite(questionId: Long): Boolean {
        // Reports success only when updateCollectStatus returns a count greater than zero.
        return TopicService.topicDao.updateCollectStatus(questionId, true) > 0
    }

    /**
     * 取消收藏
     */
    fun removeFavorite(questionId: Long): Boolean {
        return TopicService.topicDao.updateCollectStatus(questionId, false) > 0
    }

    /**
     * 切换收藏状态
     */
    fun toggleCollectStatus(questionId: Long): Boolean {
        val topicDao = TopicService.topicDao
        // A topic that is not found returns false, which looks the same as "now not collected".
        val topic = topicDao.findById(questionId) ?: return false
        // The new status is the opposite of the stored one: isCollect 0 becomes collected, and any
        // other value becomes uncollected.
        val newStatus = topic.isCollect == 0
        // The update's returned count is ignored, so the return value is the intended status, not
        // confirmation of a write.
        topicDao.updateCollectStatus(questionId, newStatus)
        return newStatus
    }

    /**
     * 查询科目的收藏题目
     */
    fun getCollectedTopics(subjectType: Int): List<TopicForm> {
        return TopicService.getCollectedTopics(subjectType)
    }

    /**
     * 查询所有收藏题目
     */
    fun getAllCollectedTopics(): List<TopicForm> {
        return TopicService.getAllCollectedTopics()
    }

    /**
     * 检查是否已收藏
     */
    fun isFavorite(questionId: Long): Boolean {
        // Only isCollect equal to 1 counts as favorite; a missing topic yields false.
        return TopicService.topicDao.findById(questionId)?.let { it.isCollect == 1 } ?: false
    }

    /**
     * 更新保密题答题统计
     * @param subjectType 科目类型 (1 或 4)
     * @param questionId 题目ID
     * @param answer 用户选择的答案
     * @param isCorrect 是否正确
     */
    fun updateSecrecyStats(subjectType: Int, questionId: Long, answer: String, isCorrect: Boolean) {
        // Read, modify and write: the stored stats are loaded, one answer is added, and the whole
        // object is saved again.
        val stats = getSecrecyStats(subjectType)
        // Positional order is total, correct, wrong, accuracy percent. Example: 9 answered with 6
        // correct plus one correct answer gives 10, 7, the wrong count unchanged, and 7 * 100 / 10
        // = 70. Integer division truncates, so 2 of 3 gives 66.
        val newStats = SecrecyStats(
            stats.totalAnswered + 1,
            stats.correctCount + (if (isCorrect) 1 else 0),
            stats.wrongCount + (if (!isCorrect) 1 else 0),
            if (stats.totalAnswered + 1 > 0) ((stats.correctCount + (if (isCorrect) 1 else 0)) * 100 / (stats.totalAnswered + 1)) else 0
        )
        val statsJson = Gson().toJson(newStats)
        // The key is per subject, so subjects 1 and 4 keep separate totals.
        Prefs.putString("secrecy_stats_$subjectType", statsJson)
    }

    /**
     * 获取保密题统计
     */
    fun getSecrecyStats(subjectType: Int): SecrecyStats {
        val statsJson = Prefs.getString("secrecy_stats_$subjectType")
        // The empty string written by resetSecrecyStats, or a missing value, yields a fresh
        // default SecrecyStats.
        return if (statsJson.isNotEmpty()) {
            // A parse failure or a null result from Gson also falls back to defaults instead of
            // throwing.
            runCatching {
                Gson().fromJson(statsJson, SecrecyStats::class.java)
            }.getOrNull() ?: SecrecyStats()
        } else {
            SecrecyStats()
        }
    }

    /**
     * 重置保密题统计
     */
    fun resetSecrecyStats(subjectType: Int) {
        // Blanking the JSON makes the next getSecrecyStats return defaults.
        Prefs.putString("secrecy_stats_$subjectType", "")
        // Also clear secrecy practice answers
        val key = AnswerStateManager.generatePracticeStateKey("secrecy", subjectType)
        val progressKey = AnswerStateManager.generatePracticeProgressKey("secrecy", subjectType)
        // Clears the saved per-question secrecy answers under the generated state key.
        AnswerStateManager.clearAllQuestionStates(key, 300)
        // Blanks the saved secrecy progress for this subject as well.
        Prefs.putString(progressKey, "")
    }

    /**
     * 清除练习答案
     */
    fun clearPracticeAnswers(subjectType: Int, practiceType: String) {
        // Answers are cleared for this mode within this subject only.
        val mode = when (practiceType) {
            "sprint" -> PracticeMode.SPRINT
            "random" -> PracticeMode.SPRINT
            "choice" -> PracticeMode.HIGH
            "high" -> PracticeMode.HIGH
            "fallibility" -> PracticeMode.FALLIBILITY
            "secrecy" -> PracticeMode.SECRECY
            else -> PracticeMode.ORDER
        }
        // "sprint" and "random" both clear SPRINT; unknown strings clear ORDER answers.
        TopicService.clearPracticeAnswers(subjectType, mode)
    }

    /**
     * 获取练习统计
     */
    fun getPracticeStats(subjectType: Int, practiceType: String): PracticeStatsInfo {
        // The same mapping as clearPracticeAnswers. Every other type reads ORDER answers.
        val mode = when (practiceType) {
            "sprint" -> PracticeMode.SPRINT
            "random" -> PracticeMode.SPRINT
            "choice" -> PracticeMode.HIGH
            "high" -> PracticeMode.HIGH
            "fallibility" -> PracticeMode.FALLIBILITY
            "secrecy" -> PracticeMode.SECRECY
            else -> PracticeMode.ORDER
        }
        // Counts come from the answers stored for this mode on each topic, so answers given in
        // other modes are not included.
        val topics = TopicService.getPracticeTopics(subjectType, mode)
        var answered = 0
        var correct = 0
        var wrong = 0
        for (topic in topics) {
            val answer = topic.getAnswer(mode)
            // An empty answer means unanswered; it adds to neither correct nor wrong but still
            // counts in total.
            if (answer.isNotEmpty()) {
                answered++
                if (topic.isCorrectAnswer(answer)) {
                    correct++
                } else {
                    wrong++
                }
            }
        }
        // A truncated integer percent of answered topics, for example 7 correct of 9 gives 77;
        // zero answered gives 0 instead of dividing by zero.
        val accuracy = if (answered > 0) (correct * 100 / answered) else 0
        return PracticeStatsInfo(
            total = topics.size,
            answered = answered,
            correct = correct,
            wrong = wrong,
            accuracy = accuracy
        )
    }
}
