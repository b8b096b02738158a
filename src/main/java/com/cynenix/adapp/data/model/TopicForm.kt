package com.cynenix.adapp.data.model

/**
 * 题目（TopicForm 表的一行）
 *
 * The bank is plain text: options are stored one a line as "A. 文字", the standard answer as the
 * option letters (e.g. "A" or "ABD"), or 对/错 for judge questions.
 */
data class TopicForm(
    val id: Long,
    val subjectType: Int,
    val topicType: Int,
    val topicChapter: String,
    val topic: String,
    val topicImg: String,
    val options: String,
    val standardAnswer: String,
    val analysis: String,
    var isCollect: Int,
    /** The saved answer of each practice mode. */
    val answers: MutableMap<PracticeMode, String> = mutableMapOf(),
) {
    fun decodedTopic(): String = topic

    fun decodedTopicImg(): String = topicImg

    /** The option lines as key/text pairs, such as "A" to "…". */
    fun decodedOptions(): List<Pair<String, String>> = options.lines()
        .filter { it.isNotBlank() }
        .map { it.substringBefore('.').trim() to it.substringAfter('.').trim() }

    fun judgeOptions(): List<Pair<String, String>> = listOf("A" to "对", "B" to "错")

    /** 对/错 for judge questions, otherwise the answer letters separated by commas ("A,B,D"). */
    fun decodedStandardAnswer(): String =
        if (topicType == TopicType.JUDGE) standardAnswer else letters(standardAnswer).joinToString(",")

    /** The saved answer in that practice mode, "" when none. */
    fun getAnswer(mode: PracticeMode): String = answers[mode].orEmpty()

    fun setAnswer(mode: PracticeMode, answer: String) {
        answers[mode] = answer
    }

    /** A multi-choice answer is right only with the full set of letters, in any order or separation. */
    fun isCorrectAnswer(answer: String): Boolean = matches(standardAnswer, answer)

    companion object {
        /** Judge answers are compared as option keys: 对 is A and 错 is B. */
        private fun letters(answer: String): List<Char> = when (answer.trim()) {
            "对", "正确" -> listOf('A')
            "错", "错误" -> listOf('B')
            else -> answer.uppercase().filter { it in 'A'..'Z' }.toSortedSet().toList()
        }

        fun matches(standardAnswer: String, answer: String): Boolean =
            answer.isNotBlank() && letters(answer) == letters(standardAnswer)
    }
}
