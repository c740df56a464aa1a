/*
 * Orders episodes by publishedAt descending, so newer episodes come first and equal times compare
 * as 0.
 */
package com.bridabex.android.model

import com.bridabex.android.model.`object`.Episode
import java.util.Comparator

object EpisodeTimeComparator : Comparator<Episode> {
    override fun compare(lhs: Episode?, rhs: Episode?): Int =
            when {
                // A null argument throws here through !!.
                lhs!!.publishedAt > rhs!!.publishedAt -> -1
                lhs.publishedAt < rhs.publishedAt -> 1
                else -> 0
            }
}
