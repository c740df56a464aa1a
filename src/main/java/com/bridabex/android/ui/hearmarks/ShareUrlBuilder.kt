/*
 * Builds a share link for an episode's hearmarks from a podcast and its moment times. The link is
 * written into a reference the caller holds, because the action returns nothing.
 */
package com.bridabex.android.ui.hearmarks

import android.content.Context
import android.util.Pair
import com.bridabex.android.R
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.helper.hashGuid
import kotlin.jvm.internal.Ref
import org.hashids.Hashids
import rx.functions.Action1

internal class ShareUrlBuilder// Constructor
(
    private val episode: Episode,
    private val encoder: Hashids,
    private val urlRef: Ref.ObjectRef<String>,
    private val context: Context
) : Action1<Pair<Podcast, ArrayList<Long>>> {

    override fun call(pair: Pair<Podcast, ArrayList<Long>>) {
        val code = pair.first.code
        val momentTimes = pair.second
        val timesLongArray = ArrayList<Long>()
        // The guid must be set: if it is null, this line throws and no URL is written.
        val episodeHash = hashGuid(episode.guid!!, 100)
        for (time in momentTimes) {
            timesLongArray.add(time)
        }
        // All moment times are packed into one Hashids string, which fills the last slot of the
        // share URL format, after the podcast code and the episode hash.
        val momentsHash = encoder.encode(*timesLongArray.toLongArray())
        urlRef.element = this.context.getString(R.string.share_hearmark_url, code, episodeHash, momentsHash)

    }
}
