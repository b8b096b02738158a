/*
 * Acts as a stateless facade over the topic DAO for question practice, exam building, answer
 * recording, wrong-question and favourite handling, and statistics. Almost every method forwards
 * straight to the DAO. Only three methods add logic: getPracticeTopics random sampling,
 * getExamTopics assembling an exam, and toggleCollectStatus reading the current row before
 * writing. No state is held between calls, and no call order is required.
 */
package com.cynenix.adapp.service

import com.cynenix.adapp.data.db.DatabaseManager
import com.cynenix.adapp.data.db.TopicDao
import com.cynenix.adapp.data.model.PracticeMode
import com.cynenix.adapp.data.model.TopicForm
import com.cynenix.adapp.data.model.TopicType
import kotlin.random.Random

/**
 * @Description 题目服务类（刷题核心服务）
 * 
 * 提供题目相关的业务逻辑：
 * - 练习题目获取
 * - 章节/类型筛选
 * - 答案保存与错题标记
 * - 模拟考试随机组卷
 * - 收藏与错题查询
 * - 答案清除
 */
object TopicService {

    /**
     * A getter rather than a stored value, so each access reads DatabaseManager.topicDao anew and
     * no DAO reference is cached here.
     */
    val topicDao: TopicDao get() = DatabaseManager.topicDao

    // ==================== 练习题目 ====================
    
    /**
     * 获取练习题目
     * 
     * @param subjectType 科目类型
     * @param mode 练习模式
     * @param limit 限制数量（null 表示无限制）
     * @return 题目列表
     */
    fun getPracticeTopics(
        subjectType: Int, 
        mode: PracticeMode, 
        limit: Int? = null
    ): List<TopicForm> {
        val topics = topicDao.findByPracticeMode(subjectType, mode)
        // Sampling only happens when a limit is given and is smaller than the result. For example,
        // 50 topics with limit 20 gives 20 random distinct topics. A null limit, or limit 50 or
        // more, returns the DAO list unchanged and in its order.
        return if (limit != null && topics.size > limit) {
            // The limit must not be negative, because take throws for a negative count.
            topics.shuffled(Random).take(limit)
        } else {
            topics
        }
    }
    
    /**
     * 按章节获取题目
     */
    fun getTopicsByChapter(subjectType: Int, chapter: String): List<TopicForm> {
        return topicDao.findByChapter(subjectType, chapter)
    }
    
    /**
     * 分页获取章节题目
     */
    fun getTopicsByChapterPaged(
        subjectType: Int, 
        chapter: String, 
        offset: Int, 
        limit: Int
    ): List<TopicForm> {
        return topicDao.findByChapterPaged(subjectType, chapter, offset, limit)
    }
    
    /**
     * 统计章节题目数量
     */
    fun countTopicsByChapter(subjectType: Int, chapter: String): Int {
        return topicDao.countByChapter(subjectType, chapter)
    }
    
    /**
     * 获取所有章节及题目数量
     */
    fun getChaptersWithCount(subjectType: Int): List<Pair<String, Int>> {
        return topicDao.findChaptersWithCount(subjectType)
    }
    
    /**
     * 按题目类型获取题目
     */
    fun getTopicsByType(subjectType: Int, topicType: Int): List<TopicForm> {
        return topicDao.findByTopicType(subjectType, topicType)
    }
    
    /**
     * 统计题目类型数量
     */
    fun countTopicsByType(subjectType: Int, topicType: Int): Int {
        return topicDao.countByTopicType(subjectType, topicType)
    }

    // ==================== 模拟考试出题 ====================
    
    /**
     * 获取模拟考试题目
     * 
     * 根据考试配置随机组卷
     */
    fun getExamTopics(config: ExamConfig): List<TopicForm> {
        // Question types are appended in a fixed order: judge, single choice, then multiple
        // choice. The final shuffle mixes them. A type whose configured count is zero or less is
        // skipped.
        val examTopics = mutableListOf<TopicForm>()
        
        // 获取判断题
        if (config.judgeQuestions > 0) {
            examTopics.addAll(topicDao.findExamTopics(config.subjectType, TopicType.JUDGE, config.judgeQuestions))
        }
        
        // 获取单选题
        if (config.singleChoiceQuestions > 0) {
            examTopics.addAll(topicDao.findExamTopics(config.subjectType, TopicType.SINGLE_CHOICE, config.singleChoiceQuestions))
        }
        
        // 获取多选题
        if (config.multiChoiceQuestions > 0) {
            examTopics.addAll(topicDao.findMultiChoiceTopics(config.subjectType, config.multiChoiceQuestions))
        }
        
        // 如果数量不足，从所有题目中随机补充
        if (examTopics.size < config.totalQuestions) {
            // IDs already chosen are collected so the filler step cannot add the same topic twice.
            val existingIds = examTopics.map { it.id }.toSet()
            // Asks for a full totalQuestions rather than just the gap, because some returned
            // topics may be dropped as duplicates. For example, with a total of 100 and 90 already
            // picked, up to 100 are fetched, duplicates are filtered out, and 10 are kept. If
            // fewer remain, the exam comes out short. If the typed counts already exceed the
            // total, nothing is trimmed.
            val additionalTopics = topicDao.findExamTopics(config.subjectType, null, config.totalQuestions)
                .filter { it.id !in existingIds }
            examTopics.addAll(additionalTopics.take(config.totalQuestions - examTopics.size))
        }
        
        // 打乱顺序
        return examTopics.shuffled(Random)
    }

    // ==================== 答案处理 ====================
    
    /**
     * 保存答案并标记错题
     * 
     * @return true 如果答案正确
     */
    fun submitAnswer(topicId: Long, mode: PracticeMode, userAnswer: String): Boolean {
        // An unknown ID returns false without writing anything, just like a wrong answer.
        val topic = topicDao.findById(topicId) ?: return false
        
        // 保存答案
        topicDao.updateAnswerWithWrongMark(topicId, mode, userAnswer, topic.standardAnswer)
        
        // Correctness is judged on the topic loaded before the update, compared against
        // userAnswer.
        return topic.isCorrectAnswer(userAnswer)
    }
    
    /**
     * 保存答案（不自动标记错题）
     */
    fun setAnswer(topicId: Long, mode: PracticeMode, userAnswer: String) {
        // Unlike submitAnswer, no standard answer is passed to the DAO.
        topicDao.updateAnswer(topicId, mode, userAnswer)
    }
    
    /**
     * 清除某模式的已选答案
     */
    fun clearPracticeAnswers(subjectType: Int, mode: PracticeMode) {
        // Scoped to one subject. Note the DAO takes the mode first, then the subject.
        topicDao.clearAnswers(mode, subjectType)
    }
    
    /**
     * 获取题目在某模式下的答案
     */
    fun getAnswer(topicId: Long, mode: PracticeMode): String? {
        // Returns null when the topic does not exist.
        return topicDao.findById(topicId)?.getAnswer(mode)
    }

    // ==================== 错题管理 ====================
    
    /**
     * 清除错题标记（单个题目）
     */
    fun clearSingleWrongMark(topicId: Long): Boolean {
        // True only when the DAO reports a count greater than zero.
        return topicDao.clearSingleWrongMark(topicId) > 0
    }
    
    /**
     * 检查题目是否是错题
     */
    fun isWrongTopic(topicId: Long): Boolean {
        return topicDao.isWrongTopic(topicId)
    }
    
    /**
     * 获取错题列表
     */
    fun getWrongTopics(subjectType: Int, mode: PracticeMode): List<TopicForm> {
        return topicDao.findWrongTopics(subjectType, mode)
    }
    
    /**
     * 获取易错题列表
     */
    fun getFallibilityTopics(subjectType: Int): List<TopicForm> {
        return topicDao.findFallibilityTopics(subjectType)
    }

    // ==================== 收藏功能 ====================
    
    /**
     * 获取收藏题目
     */
    fun getCollectedTopics(subjectType: Int): List<TopicForm> {
        return topicDao.findCollectedTopics(subjectType)
    }
    
    /**
     * 获取所有收藏题目
     */
    fun getAllCollectedTopics(): List<TopicForm> {
        return topicDao.findAllCollectedTopics()
    }
    
    /**
     * 收藏/取消收藏题目
     */
    fun toggleCollectStatus(topicId: Long): Boolean {
        val topic = topicDao.findById(topicId) ?: return false
        // An isCollect of 0 means not collected, so the new status becomes true. Any other value
        // flips it to false. A missing topic also returns false.
        val newStatus = topic.isCollect == 0
        topicDao.updateCollectStatus(topicId, newStatus)
        return newStatus
    }

    // ==================== 清除操作 ====================
    
    /**
     * 清除某模式下的所有答案
     */
    fun clearAnswers(mode: PracticeMode): Int {
        // Overload without a subject, returning the DAO's integer result directly.
        return topicDao.clearAnswers(mode)
    }

    // ==================== 统计 ====================
    
    /**
     * 获取题目统计
     */
    fun getTopicStatistics(subjectType: Int): TopicStatistics {
        // The getter is read once, so all six counts use the same DAO instance.
        val dao = topicDao
        // collectedCount is taken from the COLLECT_ERROR mode count.
        return TopicStatistics(
            totalCount = dao.count(subjectType),
            highCount = dao.count(subjectType, PracticeMode.HIGH),
            fallibilityCount = dao.count(subjectType, PracticeMode.FALLIBILITY),
            sprintCount = dao.count(subjectType, PracticeMode.SPRINT),
            secrecyCount = dao.count(subjectType, PracticeMode.SECRECY),
            collectedCount = dao.count(subjectType, PracticeMode.COLLECT_ERROR)
        )
    }
}
