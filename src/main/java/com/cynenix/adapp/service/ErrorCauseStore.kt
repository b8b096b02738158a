/*
 * Keeps error-cause records as one JSON list under a single Prefs key, rewriting the whole list on
 * each add and reading it back to count causes within a recent time window.
 */
package com.cynenix.adapp.service

import com.cynenix.adapp.util.Prefs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object ErrorCauseStore {
    private const val KEY = "error_cause_records"
    private val gson = Gson()
    private val type: Type = object : TypeToken<List<ErrorCauseRecord>>() {}.type
    val causes = listOf("概念不清", "审题失误", "记忆混淆", "蒙对")
    /**
     * A missing key or any parse exception yields an empty list.
     */
    fun all(): List<ErrorCauseRecord> = try { gson.fromJson<List<ErrorCauseRecord>>(Prefs.getString(KEY,"[]"), type) ?: emptyList() } catch (e: Exception) { emptyList() }
    fun add(subject:Int, chapter:String, cause:String){
        // The newest record goes in at index 0.
        val list=all().toMutableList(); list.add(0, ErrorCauseRecord(System.currentTimeMillis(),subject,chapter,cause)); Prefs.putString(KEY, gson.toJson(list))
    }
    fun ranks(days:Int=7): List<Pair<String,Int>> {
        // For example, days=7 reaches 604800000 ms back; toLong keeps the multiplication out of
        // Int range.
        val since=System.currentTimeMillis()-days.toLong()*24*3600*1000
        // Blank causes are dropped, and equal counts keep their input order.
        return all().filter{it.time>=since && it.cause.isNotBlank()}.groupingBy{it.cause}.eachCount().entries.sortedByDescending{it.value}.map{it.key to it.value}
    }
    /**
     * Unlike ranks, this count includes blank causes.
     */
    fun total(days:Int=7): Int { val since=System.currentTimeMillis()-days.toLong()*24*3600*1000; return all().count{it.time>=since} }
}
