/*
 * Orders episodes by publication date, latest first, by passing b's pubDate before a's to
 * compareValues.
 */
package com.bridabex.android.sync.parser

import com.bridabex.android.sync.parser.metadata.EpisodeMetadata
import java.util.Comparator

class EpisodeNewestFirstComparator : Comparator<EpisodeMetadata> {

    override fun compare(a: EpisodeMetadata, b: EpisodeMetadata): Int {
        return compareValues(b.pubDate, a.pubDate)
    }

}
