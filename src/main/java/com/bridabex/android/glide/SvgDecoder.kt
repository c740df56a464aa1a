/*
 * Glide decoder that parses an InputStream into an SVG. The width and height hints are ignored. An
 * SVGParseException is rethrown as an IOException, so Glide treats it as a failed decode.
 */
package com.bridabex.android.glide

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import java.io.IOException
import java.io.InputStream

class SvgDecoder : ResourceDecoder<InputStream, SVG> {

    @Throws(IOException::class)
    override fun decode(source: InputStream, width: Int, height: Int, options: Options): Resource<SVG> {
        try {
            val svg = SVG.getFromInputStream(source)
            return SimpleResource(svg)
        } catch (ex: SVGParseException) {
            throw IOException("Cannot load SVG from stream", ex)
        }
    }

    /**
     * Every stream is accepted, so this decoder is tried for each InputStream load that reaches it
     * in the registry.
     */
    override fun handles(source: InputStream, options: Options): Boolean {
        return true
    }
}
