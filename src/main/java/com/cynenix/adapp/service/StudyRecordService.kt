/*
 * Keeps a per-day record of answered questions, correct answers and study minutes as one JSON
 * object in Prefs, keyed by yyyy-MM-dd dates. Every write goes through bump or ensureSeeded. Each
 * of these loads the whole map, changes today's entry and saves it back, so every call rereads and
 * rewrites the stored string. Readers such as recent, thisWeek and streak also call load, which
 * drops all but the newest 60 day keys. The date format sorts the same way as the calendar, so
 * plain string comparison puts days in order.
 */
package com.cynenix.adapp.service

import com.cynenix.adapp.data.db.StudyTotals
import com.cynenix.adapp.util.Prefs
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/** 按天学习与做题记录（本地 Prefs 存储） */
object StudyRecordService {

    private const val KEY_DAILY = "study_daily_json"
    private const val KEY_SEEDED = "study_daily_seeded"
    private const val KEEP_DAYS = 60
    private val dayFmt = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    private fun todayKey(): String = dayFmt.format(Date())

    private fun load(): MutableMap<String, DayStat> {
        val map = linkedMapOf<String, DayStat>()
        val raw = Prefs.getString(KEY_DAILY, "")
        if (raw.isNotEmpty()) {
            try {
                val json = JSONObject(raw)
                val keys = json.keys()
                while (keys.hasNext()) {
                    val k = keys.next()
                    val d = json.optJSONObject(k) ?: continue
                    // Each day is stored as an object with q, c and m fields. optInt yields 0 for
                    // a missing field, and entries whose value is not an object are skipped.
                    map[k] = DayStat(k, d.optInt("q"), d.optInt("c"), d.optInt("m"))
                }
            } catch (_: Exception) {}
        }
        // Sorting the keys puts the oldest dates first, so with 62 entries the two earliest days
        // are dropped. The trimmed map reaches storage only when a later save writes it.
        if (map.size > KEEP_DAYS) {
            map.keys.sorted().take(map.size - KEEP_DAYS).forEach { map.remove(it) }
        }
        return map
    }

    private fun save(map: Map<String, DayStat>) {
        val json = JSONObject()
        map.forEach { (k, v) ->
            json.put(k, JSONObject().apply { put("q", v.questions); put("c", v.correct); put("m", v.minutes) })
        }
        Prefs.putString(KEY_DAILY, json.toString())
    }

    private fun bump(q: Int = 0, c: Int = 0, m: Int = 0) {
        val map = load()
        val k = todayKey()
        val cur = map[k] ?: DayStat(k, 0, 0, 0)
        map[k] = cur.copy(
            questions = (cur.questions + q).coerceAtLeast(0),
            correct = (cur.correct + c).coerceAtLeast(0),
            minutes = (cur.minutes + m).coerceIn(0, 24 * 60)
        )
        save(map)
    }

    /** 作答一次 */
    fun recordAnswer(correct: Boolean) = bump(q = 1, c = if (correct) 1 else 0, m = 0)

    /** 增加学习分钟，单次会话上限 180 分钟 */
    fun addSessionMinutes(minutes: Int) {
        if (minutes <= 0) return
        // A call adding 250 minutes records 180, and bump then caps the day's total at 1440.
        bump(q = 0, c = 0, m = minutes.coerceAtMost(180))
    }

    /** 首次调用时，用已有的当日统计数据做一次种子 */
    fun ensureSeeded(totals: StudyTotals) {
        // The flag makes the seed run at most once until clear removes it. Taking the larger value
        // keeps counts already recorded today from being lowered.
        if (Prefs.getBoolean(KEY_SEEDED, false)) return
        val map = load()
        val k = todayKey()
        val cur = map[k] ?: DayStat(k, 0, 0, 0)
        map[k] = cur.copy(
            questions = maxOf(cur.questions, totals.todayAnswered),
            correct = maxOf(cur.correct, totals.todayCorrect)
        )
        save(map)
        Prefs.putBoolean(KEY_SEEDED, true)
    }

    fun clear() {
        Prefs.remove(KEY_DAILY)
        Prefs.remove(KEY_SEEDED)
    }

    fun today(): DayStat {
        val k = todayKey()
        return load()[k] ?: DayStat(k, 0, 0, 0)
    }

    fun recent(days: Int): List<DayStat> {
        val map = load()
        val out = ArrayList<DayStat>()
        val cal = Calendar.getInstance()
        // For days = 7 the walk starts six days back and ends today, filling days with no entry
        // with zero entries. A days value of zero or less gives an empty list.
        cal.add(Calendar.DATE, -(days - 1))
        repeat(days) {
            val k = dayFmt.format(cal.time)
            out += map[k] ?: DayStat(k, 0, 0, 0)
            cal.add(Calendar.DATE, 1)
        }
        return out
    }

    fun last7(): List<DayStat> = recent(7)

    fun thisWeek(): DayStat {
        val map = load()
        val cal = Calendar.getInstance()
        // 对齐周一
        val dow = cal.get(Calendar.DAY_OF_WEEK) // Sun=1..Sat=7
        // Sunday gives offset 6 and Wednesday gives 4 − 2 = 2, so the calendar moves back to this
        // week's Monday.
        val offset = if (dow == Calendar.SUNDAY) 6 else dow - Calendar.MONDAY
        cal.add(Calendar.DATE, -offset)
        val monday = dayFmt.format(cal.time)
        var q = 0; var c = 0; var m = 0
        // Every stored key whose string is at or after Monday's key is summed, using lexical
        // comparison of the date keys.
        for ((k, v) in map) if (k >= monday) { q += v.questions; c += v.correct; m += v.minutes }
        return DayStat(monday, q, c, m)
    }

    fun studyDays(): Int = load().values.count { it.questions > 0 || it.minutes > 0 }

    fun totalMinutes(): Int = load().values.sumOf { it.minutes }

    fun streak(): Int {
        val map = load()
        val cal = Calendar.getInstance()
        // 今天还没学也不算断连（从昨天开始回看）
        val d = map[dayFmt.format(cal.time)]
        // With no activity today the count starts from yesterday, so an unfinished today does not
        // break the streak. The loop stops at the first missing or empty day, and after at most
        // 400 days.
        if (d == null || (d.questions <= 0 && d.minutes <= 0)) cal.add(Calendar.DATE, -1)
        var n = 0
        while (n < 400) {
            val v = map[dayFmt.format(cal.time)] ?: break
            if (v.questions == 0 && v.minutes == 0) break
            n++; cal.add(Calendar.DATE, -1)
        }
        return n
    }
}
