/*
 * Unpacks a bundled zip of PNG icons into app-private storage, indexes the icons by subfolder in
 * memory, and records which icons were viewed in each group in SharedPreferences. init must run
 * first. It sets prefs and logoDir, extracts the zip only when the folder is missing or empty,
 * then fills logoGroupMap through scanGroups. Every list, group and progress query reads that map.
 * Progress calls return zero or empty results while prefs is still null.
 */
package com.cynenix.adapp.viewmodel

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

/**
 * 图标学习 ViewModel
 *
 * 解压 assets/traffic_logo.zip 到内部存储，按子目录扫描 PNG 图标
 * 进度持久化到 SharedPreferences
 */
object TrafficLogoViewModel {
    /**
     * Maps a folder name to its PNG file names in name order; a folder appears only if it holds at
     * least one PNG.
     */
    private val logoGroupMap = mutableMapOf<String, MutableList<String>>()
    private var logoDir: File? = null

    private const val PREFS_NAME = "traffic_logo_progress"
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val dir = File(context.filesDir, "traffic_logo")
        logoDir = dir
        // An existing folder that lists any entry is reused as it is, so a later change to the zip
        // is not extracted over it.
        if (!dir.exists() || dir.list()?.isEmpty() == true) {
            extractZip(context, dir)
        }
        scanGroups()
    }

    /** 解压 zip 到内部存储 */
    private fun extractZip(context: Context, destDir: File) {
        try {
            destDir.mkdirs()
            context.assets.open("traffic_logo.zip").use { input ->
                ZipInputStream(input).use { zis ->
                    var entry = zis.nextEntry
                    while (entry != null) {
                        // Entry names are joined onto destDir as given, so a path such as
                        // "group/x.png" becomes a file in a subfolder.
                        val file = File(destDir, entry.name)
                        if (entry.isDirectory) {
                            file.mkdirs()
                        } else {
                            file.parentFile?.mkdirs()
                            FileOutputStream(file).use { fos -> zis.copyTo(fos) }
                        }
                        zis.closeEntry()
                        entry = zis.nextEntry
                    }
                }
            }
        } catch (_: Exception) {
            // A part-filled folder would count as extracted next time, so it goes and the next
            // init extracts again.
            destDir.deleteRecursively()
        }
    }

    /** 扫描 traffic_logo 目录下的所有子目录 */
    private fun scanGroups() {
        // Cleared first so that calling init again does not keep groups from an earlier scan.
        logoGroupMap.clear()
        val dir = logoDir ?: return
        val subdirs = dir.listFiles { f -> f.isDirectory } ?: return
        // mutableMapOf keeps insertion order, so iterating over sorted folders makes
        // scanTrafficDir return folder names in name order.
        for (subdir in subdirs.sortedBy { it.name }) {
            val files = subdir.listFiles { f -> f.isFile && f.extension.equals("png", true) }
                ?.sortedBy { it.name }?.map { it.name } ?: emptyList()
            if (files.isNotEmpty()) {
                logoGroupMap[subdir.name] = files.toMutableList()
            }
        }
    }

    /** 返回目录名列表 */
    fun scanTrafficDir(): List<String> = logoGroupMap.keys.toList()

    /** 按目录名获取图标文件名列表 */
    fun getLogoList(groupName: String): List<String> =
        logoGroupMap[groupName] ?: emptyList()

    /** 返回图标文件名列表 */
    fun getLogoListByDir(dirName: String): List<String> = getLogoList(dirName)

    /** 从图标路径中提取空格后的名称 */
    fun getFileName(logoPath: String): String {
        val name = logoPath.substringAfterLast('/')
        val base = name.removeSuffix(".png")
        // For "g/01 Stop.png" the base is "01 Stop", which splits into ["01","Stop"] and gives
        // "Stop". A base with no space is returned whole, and "01 No Entry" gives only "No".
        val parts = base.split(" ")
        return if (parts.size > 1) parts[1] else parts[0]
    }

    /**
     * 获取所有分组，按显示名排序
     */
    fun getAllGroups(): List<TrafficLogoGroup> {
        val result = mutableListOf<TrafficLogoGroup>()
        for ((dirName, files) in logoGroupMap) {
            val displayName = getDisplayGroupName(dirName)
            result.add(TrafficLogoGroup(
                groupName = displayName,
                originalGroupName = dirName,
                logoCount = files.size,
                logoList = files
            ))
        }
        // Groups are sorted by display name rather than folder name, so this order can differ from
        // scanTrafficDir.
        return result.sortedBy { it.groupName }
    }

    /** 从完整目录名中提取显示名 */
    fun getDisplayGroupName(groupName: String): String {
        // "1、Warning" gives "Warning"; a name without "、" is returned unchanged.
        val parts = groupName.split("、")
        return if (parts.size > 1) parts[1] else groupName
    }

    /** 从文件名中提取显示名 */
    fun getLogoDisplayName(logoName: String): String {
        return if (logoName.contains(" ")) {
            val parts = logoName.split(" ")
            // replace strips ".png" wherever it occurs, unlike the suffix-only removal in
            // getFileName.
            if (parts.size > 1) parts[1].replace(".png", "") else logoName.replace(".png", "")
        } else {
            logoName.replace(".png", "")
        }
    }

    /** 检查是否有数据 */
    fun hasData(): Boolean = logoGroupMap.isNotEmpty()

    // ═════════════════════════════════════════
    //  学习进度
    // ═════════════════════════════════════════

    /** 标记某个图标已学习 */
    fun markLogoViewed(groupName: String, logoDisplayName: String) {
        val p = prefs ?: return
        val key = KEY_VIEWED_PREFIX + groupName
        // 复制一份，不能修改 SharedPreferences 返回的集合实例
        val viewed = p.getStringSet(key, mutableSetOf())?.toMutableSet() ?: mutableSetOf()
        // Storage is written only when the name is new, so viewing the same icon again triggers no
        // edit.
        if (viewed.add(logoDisplayName)) {
            p.edit().putStringSet(key, viewed).apply()
        }
    }

    /** 获取该分组已学习的图标数量 */
    fun getViewedCount(groupName: String): Int {
        val p = prefs ?: return 0
        return p.getStringSet(KEY_VIEWED_PREFIX + groupName, mutableSetOf())?.size ?: 0
    }

    /** 获取已学习的图标名称集合 */
    fun getViewedLogos(groupName: String): Set<String> {
        val p = prefs ?: return emptySet()
        return p.getStringSet(KEY_VIEWED_PREFIX + groupName, mutableSetOf()) ?: emptySet()
    }

    /** 获取该分组的学习进度百分比 */
    fun getViewProgress(groupName: String): Int {
        val total = getLogoList(groupName).size
        if (total == 0) return 0
        // Integer division truncates: 2 viewed out of 3 gives 66.
        return (getViewedCount(groupName) * 100) / total
    }

    /**
     * Each group's viewed set is stored under this prefix followed by the group name the caller
     * passes.
     */
    private const val KEY_VIEWED_PREFIX = "viewed_"
}
