/*
 * Opens the app's SQLite file at schema version 2 and creates the users table on a fresh install.
 * It also reshapes TopicForm when the version changes. TopicForm itself is never created here; its
 * indexes and the categoryAnswer column are attempted anyway with errors swallowed, so they only
 * take effect if the table already exists. Upgrades from version 1, and every downgrade, drop
 * TopicForm so the importer rebuilds it from the asset script.
 */
package com.cynenix.adapp.data.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseHelper(context: Context) : SQLiteOpenHelper(
    context,
    "anxinguojiakao.db",
    null,
    2
) {

    override fun onCreate(db: SQLiteDatabase) {
        // TopicForm table is created by DataImporter from SQL file
        // users table is created here
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS users (
                id TEXT PRIMARY KEY,
                username TEXT NOT NULL,
                phone TEXT NOT NULL,
                email TEXT,
                nickname TEXT NOT NULL,
                avatar TEXT,
                gender INTEGER DEFAULT 0,
                birthday TEXT,
                registrationDate TEXT NOT NULL,
                lastLoginTime TEXT,
                isVip INTEGER NOT NULL DEFAULT 0,
                vipExpireTime TEXT,
                totalStudyTime INTEGER NOT NULL DEFAULT 0,
                totalQuestions INTEGER NOT NULL DEFAULT 0,
                correctRate REAL NOT NULL DEFAULT 0.0,
                studyDays INTEGER NOT NULL DEFAULT 0,
                level INTEGER NOT NULL DEFAULT 1,
                experience INTEGER NOT NULL DEFAULT 0,
                coins INTEGER NOT NULL DEFAULT 0
            )
        """.trimIndent())

        // On a fresh database TopicForm does not exist yet, so these statements throw and the
        // catch lets onCreate finish.
        try {
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_subject_type ON TopicForm(subjectType)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_practice_modes ON TopicForm(hasHigh, hasFallibility, hasSprint, hasSecrecy)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_collect ON TopicForm(isCollect)")
        } catch (_: Exception) {}

        // Ensure categoryAnswer column exists for fresh installations
        try { db.execSQL("ALTER TABLE TopicForm ADD COLUMN categoryAnswer TEXT NOT NULL DEFAULT ''") } catch (_: Exception) {}
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // When oldVersion is below 2 the table is dropped just before this step, so the following
        // ALTER fails and is ignored.
        if (oldVersion < 2) {
            // Drop old TopicForm table; DataImporter will recreate it
            try { db.execSQL("DROP TABLE IF EXISTS TopicForm") } catch (_: Exception) {}
        }
        // Ensure categoryAnswer column exists
        if (oldVersion < 2) {
            try { db.execSQL("ALTER TABLE TopicForm ADD COLUMN categoryAnswer TEXT NOT NULL DEFAULT ''") } catch (_: Exception) {}
        }
        // Add categoryAnswer for existing v2 DBs
        if (oldVersion < 3) {
            try { db.execSQL("ALTER TABLE TopicForm ADD COLUMN categoryAnswer TEXT NOT NULL DEFAULT ''") } catch (_: Exception) {}
        }
    }

    /**
     * Only TopicForm is dropped, so users survive; the importer refills the empty table because
     * isTopicTablePopulated then reports false.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        try { db.execSQL("DROP TABLE IF EXISTS TopicForm") } catch (_: Exception) {}
    }

    companion object {
        const val TABLE_TOPIC = "TopicForm"
        const val TABLE_USERS = "users"
    }
}
