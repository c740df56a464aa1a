/*
 * Orders episodes by publication date, earliest first, by passing a's pubDate before b's to
 * compareValues.
 */
package com.bridabex.android.sync.parser

import com.bridabex.android.sync.parser.metadata.EpisodeMetadata
import java.util.Comparator

class EpisodeOldestFirstComparator : Comparator<EpisodeMetadata> {

    override fun compare(a: EpisodeMetadata, b: EpisodeMetadata): Int {
        return compareValues(a.pubDate, b.pubDate)
    }

}
