/*
 * Reads and writes aggregate study figures on a user's row in the SQLite users table through
 * DatabaseManager. The user id defaults to the one stored in Prefs. Each method catches any
 * exception and reports it as null or false instead of throwing. updateStudyStats overwrites the
 * four figures and creates the row when none matched, while addStudyTime and addAnswerCount only
 * increment columns on a row that already exists.
 */
package com.cynenix.adapp.service

import android.content.ContentValues
import com.cynenix.adapp.data.db.DatabaseManager
import com.cynenix.adapp.util.DateUtil
import com.cynenix.adapp.util.Prefs

/** 学习统计数据服务 */
object StudyStatsService {

    private const val TABLE = "users"

    private fun currentUserId(): String {
        val storedId = Prefs.getLong("user_id")
        // A stored id that is not positive falls back to the id "1".
        return if (storedId > 0L) storedId.toString() else "1"
    }

    /** 获取用户的学习统计数据 */
    fun getStudyStats(userId: String = currentUserId()): StudyStatsData? {
        return try {
            val db = DatabaseManager.readableDb
            db.rawQuery(
                "SELECT totalStudyTime, totalQuestions, correctRate, studyDays FROM $TABLE WHERE id = ?",
                arrayOf(userId)
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    // Column indexes follow the order of the SELECT list. A missing row gives
                    // null, the same result as a failed query.
                    StudyStatsData(
                        totalStudyTime = cursor.getLong(0),
                        totalQuestions = cursor.getInt(1),
                        correctRate = cursor.getDouble(2),
                        studyDays = cursor.getInt(3)
                    )
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    /** 更新学习统计数据（如果用户不存在则创建默认用户） */
    fun updateStudyStats(userId: String = currentUserId(), stats: StudyStatsData): Boolean {
        return try {
            val db = DatabaseManager.writableDb
            val values = ContentValues().apply {
                put("totalStudyTime", stats.totalStudyTime)
                put("totalQuestions", stats.totalQuestions)
                put("correctRate", stats.correctRate)
                put("studyDays", stats.studyDays)
            }
            val updated = db.update(TABLE, values, "id=?", arrayOf(userId))
            // Zero affected rows means no row has this id, so a new row is inserted with profile
            // fields taken from Prefs plus the given figures.
            if (updated == 0) {
                val newUser = ContentValues().apply {
                    put("id", userId)
                    put("username", Prefs.getString("user_name", "用户"))
                    put("phone", Prefs.getString("user_phone", ""))
                    put("nickname", Prefs.getString("user_name", "用户"))
                    put("registrationDate", DateUtil.formatDate(System.currentTimeMillis()))
                    put("totalStudyTime", stats.totalStudyTime)
                    put("totalQuestions", stats.totalQuestions)
                    put("correctRate", stats.correctRate)
                    put("studyDays", stats.studyDays)
                }
                db.insert(TABLE, null, newUser)
            }
            // The result of insert is not checked here, so true means only that no exception was
            // thrown.
            true
        } catch (e: Exception) {
            false
        }
    }

    /** 增加学习时长 */
    fun addStudyTime(additionalMinutes: Int, userId: String = currentUserId()): Boolean {
        return try {
            val db = DatabaseManager.writableDb
            // The amount is added inside the SQL statement, so reading and writing the column
            // happen in one step. When no row matches, nothing changes and the method still
            // returns true.
            db.execSQL("UPDATE $TABLE SET totalStudyTime = totalStudyTime + ? WHERE id = ?",
                arrayOf(additionalMinutes, userId))
            true
        } catch (e: Exception) {
            false
        }
    }

    /** 增加答题数 */
    fun addAnswerCount(additional: Int, userId: String = currentUserId()): Boolean {
        return try {
            val db = DatabaseManager.writableDb
            db.execSQL("UPDATE $TABLE SET totalQuestions = totalQuestions + ? WHERE id = ?",
                arrayOf(additional, userId))
            true
        } catch (e: Exception) {
            false
        }
    }

}
