/*
 * Builds SQL IN clauses with bound parameters for a list of ids, plus an optional CASE expression
 * that maps each id to its position in the list. The CASE text can be used to order rows the same
 * way as the input list. Each builder reads at most MAX_VARIABLES ids and returns the SQL text and
 * its arguments together in QueryClauses.
 */
package com.bridabex.android.helper

import android.annotation.SuppressLint
import android.database.DatabaseUtils
import java.util.Locale
import kotlin.math.min

/**
 * Build prepared statement IN clauses with a max of [MAX_VARIABLES] values
 */

object QueryHelper {

    /**
     * Ids after the first 200 are dropped, so callers with longer lists must split them into
     * batches.
     */
    const val MAX_VARIABLES = 200

    @SuppressLint("DefaultLocale")
    @JvmStatic
    fun generateClauses(ids: List<Long>, columnName: String): QueryClauses {
        val clause = StringBuilder(String.format("%s IN (", columnName))
        val caseClause = StringBuilder(String.format("CASE %s ", columnName))
        // With an empty list, end is -1 and the loop never runs, which leaves "IN ()", null
        // selectionArgs and no CASE (one without WHEN is not SQL).
        val end = min(MAX_VARIABLES, ids.size) - 1
        var selectionArgs: Array<String>? = null
        for (i in 0..end) {
            val id: Long = ids[i]
            clause.append("?")
            if (i < end) clause.append(",")
            selectionArgs = DatabaseUtils.appendSelectionArgs(
                selectionArgs, arrayOf("$id")
            )
            // For ids [7, 3] the result is "col IN (?,?)" with arguments ["7","3"] and "CASE col
            // WHEN 7 THEN 0  WHEN 3 THEN 1  END".
            caseClause.append(String.format(Locale.US, " WHEN %d THEN %d ", id, i))
        }
        return QueryClauses(clause.append(")").toString(),
            selectionArgs,
            if (end < 0) null else caseClause.append(" END").toString()
        )
    }

    @SuppressLint("DefaultLocale")
    @JvmStatic
    fun generateStringClauses(ids: List<String>, columnName: String): QueryClauses {
        val clause = StringBuilder(String.format("%s IN (", columnName))
        val caseClause = StringBuilder(String.format("CASE %s ", columnName))
        val end = min(MAX_VARIABLES, ids.size) - 1
        var selectionArgs: Array<String>? = null
        for (i in 0..end) {
            val id: String = ids[i]
            clause.append("?")
            if (i < end) clause.append(",")
            // appendSelectionArgs returns a new array one element longer, so the arguments keep
            // the order of the placeholders.
            selectionArgs = DatabaseUtils.appendSelectionArgs(
                selectionArgs, arrayOf(id)
            )
            // the id goes into the SQL text, so it is quoted and escaped here
            caseClause.append(String.format(Locale.US, " WHEN %s THEN %d ", DatabaseUtils.sqlEscapeString(id), i))
        }
        return QueryClauses(clause.append(")").toString(),
            selectionArgs,
            if (end < 0) null else caseClause.append(" END").toString()
        )
    }

    /**
     * Builds the IN clause and arguments only, so caseClause stays null; an empty list gives "col
     * IN ()" with null arguments.
     */
    @JvmStatic
    fun generateInClause(columnName: String, ids: List<Long>): QueryClauses {
        val clause = StringBuilder(String.format("%s IN (", columnName))
        val end = min(MAX_VARIABLES, ids.size) - 1
        var selectionArgs: Array<String>? = null
        for (i in 0..end) {
            val id: Long = ids[i]
            clause.append("?")
            if (i < end) clause.append(",")
            selectionArgs = DatabaseUtils.appendSelectionArgs(
                selectionArgs, arrayOf("$id")
            )
        }
        return QueryClauses(clause.append(")").toString(), selectionArgs)
    }

    /**
     * whereClause and selectionArgs are meant to be passed together to a query; caseClause is null
     * when there is no CASE text.
     */
    class QueryClauses(
        val whereClause: String?,
        val selectionArgs: Array<String>?,
        val caseClause: String? = null
    )
}
