package com.bridabex.android.helper

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Palette.Swatch
import androidx.palette.graphics.Target
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import timber.log.Timber
import rx.Observable

/**
 * Helper that can generate Palettes for images. Saves the chosen swatch for a certain image so that we do not
 * have to continually regenerate the palette.
 */
class PaletteHelper private constructor(context: Context) {

    /**
     * Mode 0 is MODE_PRIVATE; every instance shares this file, so cached swatches outlive any one
     * PaletteHelper.
     */
    private val mColorPrefs: SharedPreferences = context.getSharedPreferences(COLOR_PREFS_NAME, 0)
    private val mGson: Gson = GsonBuilder().create()
    private val mContext: Context = context

    /**
     * Call this to get the swatch for an image.
     *
     * @param imageUrl url of the image, used as the cache key
     * @param bitmap the image to generate the palette from
     * @param useCorner only look at the top left corner of the image
     * @return A Swatch representing the most important color for the image
     */
    @SuppressLint("ApplySharedPref")
    fun getSwatch(imageUrl: String, bitmap: Bitmap, useCorner: Boolean): Observable<Swatch> {
        Timber.d("Getting primary color for url %s", imageUrl)

        // work is deferred until subscription, so the caller picks the thread it runs on
        return Observable.create<Swatch> { subscriber ->
            val prefKey = md5Hash(CACHE_VERSION_PREFIX + imageUrl)
            Timber.d("Hash %s", prefKey)

            // cached value?
            // if this is null, the value hasn't been saved yet
            val saved = mColorPrefs.getString(prefKey, null)
            var swatch: Swatch? = null
            if (saved != null) {
                swatch = mGson.fromJson(saved, Swatch::class.java)
                Timber.d("Cache hit")
            } else {
                // not cached, generate
                Timber.d("Generating palette for bitmap")
                val builder: Palette.Builder = Palette.from(bitmap)
                        .maximumColorCount(MAX_COLORS)

                // look at top left 20% corner
                if (useCorner) {
                    // For a 500x300 bitmap the region is (0, 0, 100, 60); fractional pixels are
                    // truncated.
                    val right = (bitmap.width * .2).toInt()
                    val bottom = (bitmap.height * .2).toInt()
                    builder.setRegion(0, 0, right, bottom)
                }

                val palette = builder.generate()
                swatch = findBestSwatch(palette)
                // A null swatch is never cached, so such images are regenerated on every call and
                // the subscriber gets null.
                if (swatch != null) {
                    Timber.d("Returning color")
                    val json = mGson.toJson(swatch)
                    // apply() writes asynchronously, so a crash right after may lose this entry.
                    mColorPrefs.edit().putString(prefKey, json).apply()
                }
            }
            subscriber.onNext(swatch)
            subscriber.onCompleted()
        }
    }

    fun clearCache() {
        mColorPrefs.edit().clear().apply()
    }

    companion object {
        private const val MAX_COLORS = 16
        private const val COLOR_PREFS_NAME = "ColorCache"
        private const val CACHE_VERSION_PREFIX = "V1-"
        private val targets = arrayOf(Target.LIGHT_MUTED, Target.DARK_VIBRANT, Target.MUTED, Target.LIGHT_VIBRANT)

        fun getInstance(context: Context): PaletteHelper {
            return PaletteHelper(context)
        }

        /**
         * If no candidate passes, the last candidate is returned even when it is null or too
         * light.
         */
        private fun findBestSwatch(palette: Palette): Swatch? {
            // pick a swatch that isn't super light (relative luminance below 0.7), if possible
            val mL = 0.2126
            val mM = 0.7152
            val mS = 0.0722
            var bestSwatch: Swatch? = null
            for (i in targets.indices) {
                bestSwatch = when (i) {
                    0 -> palette.lightMutedSwatch
                    1 -> palette.darkVibrantSwatch
                    2 -> palette.mutedSwatch
                    else -> palette.lightVibrantSwatch
                }
                if (bestSwatch != null) {
                    val rgb = bestSwatch.rgb
                    // White (255,255,255) gives 255, ratio 1.0, and is skipped; pure red (255,0,0)
                    // gives 54.2, ratio 0.21, and is accepted.
                    val l = mL * Color.red(rgb) + mM * Color.green(rgb) + mS * Color.blue(rgb)
                    if (l / 255 < 0.7) break
                }
            }
            return bestSwatch
        }
    }



}
