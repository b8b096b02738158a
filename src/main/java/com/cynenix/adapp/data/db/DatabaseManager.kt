package com.cynenix.adapp.data.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.util.concurrent.CountDownLatch

object DatabaseManager {
    private var initialized = false
    @Volatile private var helper: DatabaseHelper? = null

    /**
     * Only the first context is used; the application context keeps the helper from holding a
     * shorter-lived one.
     */
    fun init(context: Context) {
        if (initialized) return
        synchronized(this) {
            if (!initialized) {
                helper = DatabaseHelper(context.applicationContext)
                initialized = true
            }
        }
    }

    /**
     * Throws NullPointerException if init has not run.
     */
    val readableDb: SQLiteDatabase
        get() = helper!!.readableDatabase

    val writableDb: SQLiteDatabase
        get() = helper!!.writableDatabase

    private var topicDaoOrNull: TopicDao? = null

    /** Opened when initializeAndImport ends, so no reader sees the bank half imported. */
    private val imported = CountDownLatch(1)

    /**
     * Created once from the readable database on first access, so init must run before this. Each
     * access waits for the import that the application starts off the main thread.
     */
    val topicDao: TopicDao get() {
        imported.await()
        if (topicDaoOrNull == null) {
            topicDaoOrNull = TopicDao(readableDb)
        }
        return topicDaoOrNull!!
    }

    /**
     * Opening writableDb first runs onCreate or onUpgrade, so a table dropped there is re-imported
     * here.
     */
    fun initializeAndImport(context: Context): Boolean {
        init(context)
        val db = writableDb
        return try {
            if (!DataImporter.isTopicTablePopulated(db)) {
                DataImporter.importFromAsset(context, db)
            } else true
        } catch (_: Exception) {
            false
        } finally {
            imported.countDown()
        }
    }
}
