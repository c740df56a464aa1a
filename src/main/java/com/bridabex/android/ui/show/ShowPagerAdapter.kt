/*
 * Shows a podcast and its episodes as pages in a ViewPager. allSeasonData holds the page items in
 * order: setData(Podcast) keeps the podcast at index 0, and setData(episodes) puts the episode
 * list at the end, replacing the previous list. instantiateItem inflates one page per item, fills
 * in the season label or the description depending on the item type, and loads the artwork through
 * ImageHelper. The image's color callback then sets the overlay. Because getItemPosition returns
 * POSITION_NONE, each notifyDataSetChanged makes the pager rebuild every page.
 */
package com.bridabex.android.ui.show

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import com.google.android.material.button.MaterialButton
import com.bridabex.android.R
import com.bridabex.android.glide.ImageColorCacheListener
import com.bridabex.android.helper.ImageHelper
import com.bridabex.android.helper.safeSetTextHtml
import com.bridabex.android.model.UserScoreModel
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Playlist
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.util.SchedulerTransformers

/**
 * Used to display the series artwork and details in a ViewPager.
 */
class ShowPagerAdapter : PagerAdapter() {

    /**
     * The list last passed to setData, kept so the next call can remove exactly those entries from
     * allSeasonData.
     */
    private var episodes: ArrayList<Episode> = ArrayList()
    /**
     * Read by the color callbacks and the long-click handler when they fire, so they see the
     * podcast current at that moment, not the one present when the page was inflated.
     */
    private var podcast: Podcast? = null
    val allSeasonData: ArrayList<Any> = ArrayList()

    /**
     * Pages are keyed by their root view, since instantiateItem returns the inflated view itself.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount() = allSeasonData.size

    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val data = allSeasonData[position]
        var imageUrl: String? = null

        val singleSeasonView =
                (container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.item_show_viewpager, null) as ViewGroup

        val seasonNum = singleSeasonView.findViewById<TextView>(R.id.season)
        val artwork = singleSeasonView.findViewById<ImageView>(R.id.image)
        val overlay = singleSeasonView.findViewById<ImageView>(R.id.overlay)
        val description = singleSeasonView.findViewById<TextView>(R.id.description)
        val descriptionMoreButton = singleSeasonView.findViewById<MaterialButton>(R.id.description_read_more)

        // Items that are neither an Episode nor a Podcast get no text and keep the layout's
        // default visibilities.
        when (data) {
            is Episode -> {
                seasonNum.visibility = View.VISIBLE
                seasonNum.text = "Series ${data.seasonNumber}"
                // Falls back to the show image when the episode has none: a null imageUrl with
                // podcastImageUrl set loads the show image.
                imageUrl = if (data.imageUrl != null) data.imageUrl else data.podcastImageUrl

                // INVISIBLE rather than GONE keeps the space for the description in the layout on
                // episode pages.
                description.visibility = View.INVISIBLE
                descriptionMoreButton.visibility = View.GONE
            }
            is Podcast -> {
                seasonNum.visibility = View.GONE
                imageUrl = data.imageUrl

                description.visibility = View.VISIBLE
                val descriptionString = data.description
                // A null or empty description sets no text and registers no listener, so the
                // read-more button keeps its layout visibility.
                if (!TextUtils.isEmpty(descriptionString)) {
                    description.safeSetTextHtml(descriptionString)

                    // The button can only be decided after layout, once the HTML text has been
                    // measured in the view.
                    description.viewTreeObserver.addOnGlobalLayoutListener(
                            DescriptionLayoutListener(description, descriptionMoreButton))
                }

            }
        }

        if (imageUrl != null) {
            ImageHelper
                .newRequestBuilder(container.context)
                .apply {
                    intoThumbnailView(artwork)
                    from(imageUrl)
                    placeholderId(R.drawable.rp_light_grey_transparent)
                    withListener(object : ImageColorCacheListener(container.context, imageUrl) {
                        override fun onColorLoaded(color: Int, fallbackColor: Int) {
                            if (podcast?.logoUrl == null && color == Color.WHITE) {
                                // without a logo, a white image leaves the overlay as it is
                                return
                            }

                            // The overlay follows whether this page's image URL is in the
                            // playlist, checked again each time a color loads.
                            if (Playlist.isInPlaylist(container.context, imageUrl)) {
                                overlay.visibility = View.VISIBLE
                            } else {
                                overlay.visibility = View.GONE
                            }
                        }
                    })
                }.send()
        } else {
            // no image url: load the placeholder drawable itself
            ImageHelper
                .newRequestBuilder(container.context)
                .apply {
                    intoThumbnailView(artwork)
                    fromResource(R.drawable.rp_light_grey_transparent)
                    placeholderId(R.drawable.rp_light_grey_transparent)
                    // imageUrl is null in this branch, so the listener and the playlist check
                    // below receive null.
                    withListener(object : ImageColorCacheListener(container.context, imageUrl) {
                        override fun onColorLoaded(color: Int, fallbackColor: Int) {
                            if (podcast?.logoUrl == null && color == Color.WHITE) {
                                // without a logo, a white image leaves the overlay as it is
                                return
                            }

                            if (Playlist.isInPlaylist(container.context, imageUrl)) {
                                overlay.visibility = View.VISIBLE
                            } else {
                                overlay.visibility = View.GONE
                            }
                        }
                    })
                }.send()
        }

        artwork.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                if (podcast != null) {
                    // The score is fetched on a new thread and shown on the main thread, and the
                    // empty error handler drops any failure.
                    UserScoreModel.getInstance(container.context).getUserScoreForFeed(podcast?.id)
                        .compose(SchedulerTransformers.newThreadToMain())
                        .subscribe({ userScore ->
                            Toast.makeText(container.context, "Feed score: ${userScore!!}", Toast.LENGTH_LONG).show()
                        }, { })
                }
                // Returns true, which consumes the long press even when no podcast is set.
                return true
            }
        })

        // All pages share the stateless ReadMoreClickListener object.
        descriptionMoreButton.setOnClickListener(ReadMoreClickListener)

        // The same view is both added to the container and returned as the page key.
        container.addView(singleSeasonView)
        return singleSeasonView
    }

    fun setData(podcast: Podcast) {
        this.podcast?.let {
            // Removing the previous podcast first keeps only one podcast entry, and that entry
            // sits at index 0.
            allSeasonData.remove(it)
        }
        this.podcast = podcast
        allSeasonData.add(0, podcast)
        notifyDataSetChanged()
    }

    fun setData(episodes: ArrayList<Episode>) {
        // removeAll drops every element equal to an entry of the previous list, and the new list
        // is then appended. For example, [P, e1, e2] with setData([e3]) becomes [P, e3].
        allSeasonData.removeAll(this.episodes)
        this.episodes = episodes
        allSeasonData.addAll(episodes)
        notifyDataSetChanged()
    }
}
