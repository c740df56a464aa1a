/*
 * Cursor helpers that read columns by name, split comma-joined values into string lists, and copy
 * whole rows into ContentValues.
 */
@file:JvmName("CursorExtensionsKt")

package com.bridabex.android.util

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils

fun Cursor.getBlobColumn(columnName: String): ByteArray {
    return getBlob(getColumnIndex(columnName))
}

/**
 * Only a stored 1 counts as true, and 0, 2 or any other value is false.
 */
fun Cursor.getBooleanColumn(columnName: String): Boolean {
    return getIntColumn(columnName) == 1
}

fun Cursor.getFloatColumn(columnName: String): Float {
    return getFloat(getColumnIndex(columnName))
}

fun Cursor.getIntColumn(columnName: String): Int {
    return getInt(getColumnIndex(columnName))
}

fun Cursor.getLongColumn(columnName: String): Long {
    return getLong(getColumnIndex(columnName))
}

fun Cursor.getStringColumn(columnName: String): String? {
    val columnIndex = getColumnIndex(columnName)

    // Unlike the other getters, a missing column returns null rather than passing index -1 to the
    // cursor.
    return if (columnIndex == -1) null else getString(columnIndex)
}

fun Cursor.getStringListColumn(columnName: String): ArrayList<String> {
    val str = getStringColumn(columnName)
    // A null value gives an empty list, and TextUtils.split returns no items for an empty string,
    // so "a,b" gives [a, b] and "" gives [].
    return if (str != null) ArrayList(TextUtils.split(str, ",").asList()) else ArrayList(arrayOf<String>().asList())
}

fun Cursor.getStringListAt(position: Int): ArrayList<String> {
    val str = getString(position)
    return if (str != null) ArrayList(TextUtils.split(str, ",").asList()) else ArrayList(arrayOf<String>().asList())
}

fun Cursor.hasColumn(columnName: String): Boolean {
    return getColumnIndex(columnName) != -1
}

fun Cursor.toContentValues(): List<ContentValues> {
    val contentValues: MutableList<ContentValues> = ArrayList(count)

    // Reading starts at the row after the current position, so the cursor must sit before the
    // first row to copy every row. Each column is stored in its string form.
    while (moveToNext()) {
        val columnCount = columnCount - 1
        val columnNames = columnNames
        val values = ContentValues()
        for (i in 0..columnCount) {
            values.put(columnNames[i], getString(i))
        }
        contentValues.add(values)
    }

    return contentValues
}

/** The same reads, for callers that pass the cursor first. */
@JvmName("intColumn") fun getIntColumn(cursor: Cursor, columnName: String) = cursor.getIntColumn(columnName)
@JvmName("longColumn") fun getLongColumn(cursor: Cursor, columnName: String) = cursor.getLongColumn(columnName)
@JvmName("stringColumn") fun getStringColumn(cursor: Cursor, columnName: String) = cursor.getStringColumn(columnName)
