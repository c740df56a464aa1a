/*
 * Acts as an RxJava source that, on each subscription, loads one episode's artwork through
 * ImageHelper at size 128, emits it and completes.
 */
package com.bridabex.android.helper

import android.content.Context
import android.graphics.Bitmap
import com.bridabex.android.model.`object`.Episode
import rx.Observable
import rx.Subscriber

/**
 * Attempts to get an Artwork Bitmap for passed in Episode
 */
class ArtworkBitmapSource(private val mEpisode: Episode, private val mContext: Context) : Observable.OnSubscribe<Bitmap> {

    override fun call(subscriber: Subscriber<in Bitmap>) {
        val artworkUrl = mEpisode.artworkUrl
        // A missing artwork URL yields a null bitmap rather than an error.
        val bitmap = if (artworkUrl != null) ImageHelper.getBitmap(mContext, artworkUrl, 128) else null
        subscriber.onNext(bitmap)
        subscriber.onCompleted()
    }
}
