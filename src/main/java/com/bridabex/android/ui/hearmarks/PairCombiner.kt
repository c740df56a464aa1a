/*
 * Joins a podcast and its list of moment times into one pair, so a combining stream step can emit
 * both together.
 */
package com.bridabex.android.ui.hearmarks

import android.util.Pair
import com.bridabex.android.model.`object`.Podcast
import rx.functions.Func2

internal object PairCombiner : Func2<Podcast, ArrayList<Long>, Pair<Podcast, ArrayList<Long>>> {

    override fun call(podcast: Podcast, longs: ArrayList<Long>): Pair<Podcast, ArrayList<Long>> = Pair<Podcast, ArrayList<Long>>(podcast, longs)
}
