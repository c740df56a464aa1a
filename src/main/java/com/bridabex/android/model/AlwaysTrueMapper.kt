/*
 * Maps any boolean list, even null or empty, to true without reading it.
 */
package com.bridabex.android.model

import rx.functions.Func1

object AlwaysTrueMapper : Func1<List<Boolean>, Boolean> {
    override fun call(truthList: List<Boolean>?): Boolean = alwaysTrue(truthList)

    private fun alwaysTrue(truthList: List<Boolean>?) = true
}
