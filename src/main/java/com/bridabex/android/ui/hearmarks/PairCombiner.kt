package com.bridabex.android.ui.hearmarks

import android.util.Pair
import com.bridabex.android.model.`object`.Podcast
import q.o.p_2

/**
 * Stateless; pairs the podcast with its moment times, podcast first.
 */
internal object PairCombiner : p_2<Podcast, ArrayList<Long>, Pair<Podcast, ArrayList<Long>>> {

    override fun a(podcast: Podcast, longs: ArrayList<Long>): Pair<Podcast, ArrayList<Long>> = Pair<Podcast, ArrayList<Long>>(podcast, longs)
}
