/*
 * Maps numeric practice-mode codes to constants; fromValue returns null for any unmatched code.
 */
package com.cynenix.adapp.data.model

enum class PracticeMode(val value: Int) {

    ORDER(1),

    HIGH(2),

    FALLIBILITY(3),

    SPRINT(4),

    SECRECY(5),

    COLLECT_ERROR(6),

    CHOICE(7),

    CATEGORY(8);

    companion object {

        fun fromValue(v: Int): PracticeMode? = entries.find { it.value == v }
    }
}
