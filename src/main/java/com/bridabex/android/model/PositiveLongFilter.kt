/*
 * Passes only ids above zero, dropping 0 and negatives.
 */
package com.bridabex.android.model

import rx.functions.Func1

object PositiveLongFilter : Func1<Long, Boolean> {
    override fun call(id: Long): Boolean = isPositive(id)

    private fun isPositive(id: Long) = id > 0L
}
