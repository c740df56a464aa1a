/*
 * Converts a decoded SVG resource into a PictureDrawable by rendering it once to a Picture. This
 * gives Glide a drawable it can set on an ImageView; the options are ignored.
 */
package com.bridabex.android.glide

import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.caverock.androidsvg.SVG

class SvgDrawableTranscoder : ResourceTranscoder<SVG, PictureDrawable> {

    override fun transcode(toTranscode: Resource<SVG>, options: Options): Resource<PictureDrawable> {
        val svg = toTranscode.get().renderToPicture()
        val drawable = PictureDrawable(svg)
        return SimpleResource(drawable)
    }
}
