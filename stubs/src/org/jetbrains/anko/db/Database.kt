// Stands in for org.jetbrains.anko:anko-sqlite, which no registry serves: its SQLiteDatabase
// extensions insert, delete and dropTable. Values go to SQLite as bound parameters.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long {
    val contentValues = ContentValues()
    for ((key, value) in values) when (value) {
        null -> contentValues.putNull(key)
        is Boolean -> contentValues.put(key, value)
        is Byte -> contentValues.put(key, value)
        is ByteArray -> contentValues.put(key, value)
        is Double -> contentValues.put(key, value)
        is Float -> contentValues.put(key, value)
        is Int -> contentValues.put(key, value)
        is Long -> contentValues.put(key, value)
        is Short -> contentValues.put(key, value)
        is String -> contentValues.put(key, value)
        else -> throw IllegalArgumentException("Non-supported value type: ${value.javaClass.name}")
    }
    return insert(tableName, null, contentValues)
}

/** Each `{name}` in [whereClause] becomes a `?` bound to the value paired with that name. */
fun SQLiteDatabase.delete(tableName: String, whereClause: String, vararg args: Pair<String, Any>): Int {
    val named = args.toMap()
    val bound = ArrayList<String>()
    val where = Regex("\\{([^}]+)\\}").replace(whereClause) {
        bound.add((named[it.groupValues[1]] ?: throw IllegalStateException("Can't find a value for key ${it.groupValues[1]}")).toString())
        "?"
    }
    return delete(tableName, where, bound.toTypedArray())
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) {
    execSQL("DROP TABLE ${if (ifExists) "IF EXISTS " else ""}`${tableName.replace("`", "``")}`")
}
