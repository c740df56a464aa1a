package com.bridabex.android.ui.hearmarks

import android.content.Context
import android.util.Pair
import com.bridabex.android.R
import com.bridabex.android.catalog.Episode
import com.bridabex.android.catalog.Podcast
import com.bridabex.android.helper.hashGuid
import kotlin.jvm.internal.Ref
import p.b.a_2
import q.o.b

/**
 * call returns nothing, so the built URL is handed back through urlRef.element.
 */
internal class ShareUrlBuilder// Constructor
(
    private val episode: Episode,
    private val encoder: a_2,
    private val urlRef: Ref.ObjectRef<String>,
    private val context: Context
) : b<Pair<Podcast, ArrayList<Long>>> {

    override fun call(pair: Pair<Podcast, ArrayList<Long>>) {
        val code = pair.first.getCode()
        val momentTimes = pair.second
        val timesLongArray = ArrayList<Long>()
        val episodeHash = hashGuid(episode.getGuid(), 100)
        for (time in momentTimes) {
            timesLongArray.add(time)
        }
        val momentsHash = encoder.a(*timesLongArray.toLongArray())
        // Argument order code, episode hash, moments hash must match the placeholders in
        // share_hearmark_url.
        urlRef.element = this.context.getString(R.string.share_hearmark_url, code, episodeHash, momentsHash)

    }
}
