/*
 * Keeps training log entries as one JSON array string under a single Prefs key, newest first.
 * Every read decodes the whole array again, and every write reads, changes and re-encodes the full
 * list, then emits EVENT_UPDATED on EventBus so listeners can refresh. All statistics come from a
 * fresh read and compare entry dates as "yyyy-MM-dd" strings built with the same pattern and
 * locale.
 */
package com.cynenix.adapp.service

import com.cynenix.adapp.util.EventBus
import com.cynenix.adapp.util.Prefs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 训练笔记本：每次练习记一条，存在 Prefs 里。
 */
object TrainingLogStore {
    private const val KEY = "training_logs"
    const val EVENT_UPDATED = "training_log_updated"
    private val gson = Gson()
    private val type: Type = object : TypeToken<List<TrainingLogEntry>>() {}.type

    /** 最近在前 */
    fun all(): List<TrainingLogEntry> {
        // A missing key falls back to an empty JSON array, and malformed JSON or a null decode
        // also gives an empty list instead of an error.
        val raw = Prefs.getString(KEY, "[]")
        return try {
            gson.fromJson<List<TrainingLogEntry>>(raw, type) ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
    }

    fun add(entry: TrainingLogEntry) {
        val list = all().toMutableList()
        // Inserting at index 0 keeps the newest-first order that lastDateOf depends on.
        list.add(0, entry)
        Prefs.putString(KEY, gson.toJson(list))
        EventBus.emit(EVENT_UPDATED)
    }

    fun delete(id: Long) {
        // Removes every entry with this id. An unknown id rewrites the list unchanged and still
        // emits the event.
        val list = all().filter { it.id != id }
        Prefs.putString(KEY, gson.toJson(list))
        EventBus.emit(EVENT_UPDATED)
    }

    fun update(entry: TrainingLogEntry) {
        // Replaces each entry with the same id in place, keeping its position. If no id matches,
        // nothing is added.
        val list = all().map { if (it.id == entry.id) entry else it }
        Prefs.putString(KEY, gson.toJson(list))
        EventBus.emit(EVENT_UPDATED)
    }

    /** 最近 days 天每天的记录条数（从早到晚排列） */
    fun recentDays(days: Int): List<Pair<String, Int>> {
        val all = all()
        // Counts are keyed by the exact date string, so entries only match days formatted the same
        // way.
        val countByDate = all.groupingBy { it.date }.eachCount()
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val cal = Calendar.getInstance()
        val list = ArrayList<Pair<String, Int>>(days)
        // Walks backward from today and inserts each day at the front, so the result is
        // oldest-first. For example, days=3 gives [two days ago, yesterday, today], with 0 for
        // days that have no entries.
        for (i in 0 until days) {
            val d = sdf.format(cal.time)
            list.add(0, d to (countByDate[d] ?: 0))
            cal.add(Calendar.DAY_OF_YEAR, -1)
        }
        return list
    }

    fun totalCount(): Int = all().size

    fun totalMinutes(): Int = all().sumOf { it.minutes }

    /** 练过的不同天数 */
    fun trainingDays(): Int = all().map { it.date }.distinct().size

    /** 从今天（或昨天）起连续训练的天数 */
    fun streakDays(): Int {
        val dates = all().map { it.date }.toSet()
        if (dates.isEmpty()) return 0
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val cal = Calendar.getInstance()
        // 今天没练不算断，从昨天起算
        if (!dates.contains(sdf.format(cal.time))) {
            cal.add(Calendar.DAY_OF_YEAR, -1)
            if (!dates.contains(sdf.format(cal.time))) return 0
        }
        // Counts consecutive days backward from the chosen start day. For example, entries
        // yesterday and the day before, but none today, give 2.
        var n = 0
        while (dates.contains(sdf.format(cal.time))) {
            n++
            cal.add(Calendar.DAY_OF_YEAR, -1)
        }
        return n
    }

    /** 出现频率最高的问题，取前 limit 条 */
    fun issueRanks(limit: Int = 3): List<Pair<String, Int>> =
        all().mapNotNull { it.issueTag.ifBlank { null } }
            .groupingBy { it }.eachCount()
            .entries.sortedByDescending { it.value }
            .take(limit)
            .map { it.key to it.value }

    /** 某个项目最近一次练习日期，从未练过返回 null */
    fun lastDateOf(projectId: String): String? = all().firstOrNull { it.projectId == projectId }?.date

    /** 某个项目累计练习次数 */
    fun countOf(projectId: String): Int = all().count { it.projectId == projectId }

    /**
     * Uses the same pattern and locale as recentDays and streakDays, so its output matches their
     * date keys.
     */
    fun todayText(): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
}
