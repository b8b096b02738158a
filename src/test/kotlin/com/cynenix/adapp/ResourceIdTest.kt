/*
 * Parses aapt's R.txt into a map from "type.name" to id. It then reflects over every nested class
 * of the committed R and asserts that each field also found in that map carries the same int.
 */
package com.cynenix.adapp

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The committed R.java and the ids aapt gives the app's resources (target/R.txt) agree. */
class ResourceIdTest {
    @Test
    fun committedIdsMatchAapt() {
        // Only four-token lines whose first token is "int" count. Lines starting with "int[]" are
        // skipped. Integer.decode reads the hex id.
        val built = File("target/R.txt").readLines()
            .map { it.split(" ") }
            .filter { it.size == 4 && it[0] == "int" }
            .associate { "${it[1]}.${it[2]}" to Integer.decode(it[3]) }
        var matched = 0
        for (type in R::class.java.declaredClasses) {
            for (field in type.declaredFields) {
                val id = built["${type.simpleName}.${field.name}"] ?: continue
                assertEquals("${type.simpleName}.${field.name}", field.getInt(null), id)
                matched++
            }
        }
        // The floor of 24 stops the loop from passing vacuously when no names line up.
        assertTrue("only $matched ids matched", matched >= 24)
    }
}
