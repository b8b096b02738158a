/*
 * Rebuilds the TopicForm question table from a bundled SQL script. importFromAsset reads the whole
 * asset as UTF-8 text and passes it to executeSqlScript. That method drops the table, splits the
 * text into statements, runs only the CREATE TABLE and then the INSERT INTO statements, and
 * finally adds the categoryAnswer column. isTopicTablePopulated is the check used to decide
 * whether an import is needed at all. Errors in single statements are swallowed, so an import that
 * skips some rows still reports success.
 */
package com.cynenix.adapp.data.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.io.BufferedReader
import java.io.InputStreamReader

object DataImporter {

    /**
     * Returns false only when opening or reading the asset, or a step of the script run outside
     * the per-statement catches, throws.
     */
    fun importFromAsset(context: Context, db: SQLiteDatabase): Boolean {
        return try {
            val inputStream = context.assets.open("database/sqlite_import.sql")
            val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
            val sqlContent = reader.readText()
            reader.close()
            inputStream.close()
            executeSqlScript(db, sqlContent)
            true
        } catch (_: Exception) {
            false
        }
    }

    private fun executeSqlScript(db: SQLiteDatabase, sql: String) {
        // 1. Drop the existing topic table
        try {
            db.execSQL("DROP TABLE IF EXISTS TopicForm")
        } catch (_: Exception) {}

        // 2. Parse SQL into individual statements; only CREATE TABLE and INSERT INTO are executed
        val stmts = splitStatements(sql)

        // 3. Execute CREATE TABLE statements individually
        stmts.filter { it.startsWith("CREATE TABLE", ignoreCase = true) }.forEach { stmt ->
            try { db.execSQL(stmt) } catch (_: Exception) {}
        }

        // 4. Execute INSERT statements in a single transaction
        val inserts = stmts.filter { it.startsWith("INSERT INTO", ignoreCase = true) }
        // All inserts share one transaction so they commit together. Each statement's error is
        // caught inside the loop, so one bad row is skipped rather than rolling back the rest.
        db.beginTransaction()
        try {
            inserts.forEach { stmt ->
                try { db.execSQL(stmt) } catch (_: Exception) {}
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }

        // 5. Ensure categoryAnswer column exists
        try {
            // If the script's CREATE TABLE already declared this column, SQLite rejects the
            // duplicate and the error is ignored.
            db.execSQL("ALTER TABLE TopicForm ADD COLUMN categoryAnswer TEXT NOT NULL DEFAULT ''")
        } catch (_: Exception) {}
    }

    /** Split a multi-statement SQL string respecting single-quoted string literals. */
    private fun splitStatements(sql: String): List<String> {
        val result = mutableListOf<String>()
        val sb = StringBuilder(sql.length / 8)
        var inString = false
        var i = 0
        // A quote switches string mode on or off, so semicolons inside literals stay part of the
        // statement; for example "INSERT INTO t VALUES('a;b''c'); X" yields "INSERT INTO t
        // VALUES('a;b''c')" and "X".
        while (i < sql.length) {
            val c = sql[i]
            if (inString) {
                sb.append(c)
                if (c == '\'') {
                    // A doubled quote inside a literal is copied whole and leaves string mode on.
                    if (i + 1 < sql.length && sql[i + 1] == '\'') {
                        sb.append('\'') // escaped quote ''
                        i += 2
                    } else {
                        inString = false
                        i++
                    }
                } else {
                    i++
                }
            } else when (c) {
                '\'' -> { inString = true; sb.append(c); i++ }
                ';' -> {
                    val stmt = sb.toString().trim()
                    if (stmt.isNotEmpty()) result.add(stmt)
                    sb.setLength(0)
                    i++
                }
                else -> { sb.append(c); i++ }
            }
        }
        // Text after the last semicolon still counts as a statement, while blank pieces between
        // semicolons are dropped.
        val last = sb.toString().trim()
        if (last.isNotEmpty()) result.add(last)
        return result
    }

    /**
     * Any error, such as the table not existing yet, is reported as false, which leads the caller
     * to run the import.
     */
    fun isTopicTablePopulated(db: SQLiteDatabase): Boolean {
        return try {
            val cursor = db.rawQuery("SELECT COUNT(*) FROM TopicForm", null)
            cursor.use {
                if (it.moveToFirst()) {
                    it.getLong(0) > 0
                } else false
            }
        } catch (_: Exception) {
            false
        }
    }
}
