/*
 * Shows the details of one episode and keeps a floating play button in step with playback. The
 * episode comes either from a content URI in the intent, loaded on a new thread and delivered on
 * the main thread, or from a serialized Episode extra; openCurrentShow then fills the header views
 * and starts two artwork loads. When artwork arrives, its primary color tints the play button and
 * cross-fades a themed background in behind the header. Metadata updates from the base class
 * record the playing media id as nowPlayingUri, and refreshNowPlayingState shrinks the play button
 * away while this episode is playing and grows it back otherwise.
 */
package com.bridabex.android.ui.episode

import android.animation.Animator
import android.content.ContentUris
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.appcompat.widget.Toolbar
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.bridabex.android.R
import com.bridabex.android.BridaBexApp
import com.bridabex.android.util.ButtonBackgrounds
import com.bridabex.android.helper.formatDuration
import com.bridabex.android.helper.formatPublishDateWithYear
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.helper.safeSetTextHtml
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.helper.ImageHelper
import com.bridabex.android.helper.AnimationUtils
import com.bridabex.android.helper.IntentHelper
import com.bridabex.android.helper.LaunchIntentHelper
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.`object`.Episode
import androidx.core.graphics.ColorUtils
import com.bridabex.android.util.SchedulerTransformers
import com.bridabex.android.ui.EpisodeDetailsPlayFab
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity
import com.bridabex.android.ui.view.AlbumArtTarget
import com.bridabex.android.ui.view.LinkTransformationMethod

import rx.functions.Action1
import timber.log.Timber

class EpisodeDetailsActivity : MediaControllerActivity(), View.OnClickListener {

    @BindView(R.id.toolbar)
    lateinit var mToolbar : Toolbar
    @BindView(R.id.album_art)
    lateinit var mAlbumArt : ImageButton
    @BindView(R.id.episode_details_duration)
    lateinit var mDuration : TextView
    @BindView(R.id.episode_details_dash)
    lateinit var mDash : TextView
    @BindView(R.id.episode_details_published)
    lateinit var mPublished : TextView
    @BindView(R.id.episode_details_description)
    lateinit var mDescription : TextView
    @BindView(R.id.button_default_bg)
    lateinit var mDefaultBg : View
    @BindView(R.id.button_themed_bg)
    lateinit var mThemedBg : View

    companion object {
        /**
         * Public key under which callers put the episode's content URI; setupBottomSheet checks
         * for it before falling back to bundleEpisodeKey.
         */
        @JvmField var episodeUriKey : String = "EpisodeUri"
        private var bundleEpisodeKey : String = "bundle_episode"
    }
    /**
     * Looked up by fragment id in onCreate and only readable from outside.
     */
    var playFab : EpisodeDetailsPlayFab? = null
        private set
    private var episode : Episode? = null
    private var nowPlayingUri : Uri? = null
    /**
     * Null means the playing state has not been worked out yet, so the first
     * refreshNowPlayingState call always counts as a change and runs one of the button animations.
     */
    private var isNowPlaying : Boolean? = null
    /**
     * Becomes true when the cross-fade starts, so a later artwork color only swaps the backgrounds
     * instead of fading again.
     */
    private var animated = false
    /**
     * Stays -1 until artwork yields a color; after that it is the translucent theme color built in
     * animateMiniPlayerColor.
     */
    private var themeColor : Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super<MediaControllerActivity>.onCreate(savedInstanceState)
        // Must run before any of the lateinit views above is touched, or reading them throws.
        ButterKnife.bind(this)
        mDescription.setTransformationMethod(LinkTransformationMethod())
        mDescription.setMovementMethod(LinkMovementMethod.getInstance())

        mToolbar.setBackgroundColor(android.R.color.transparent)
        setSupportActionBar(mToolbar)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()?.setDisplayShowHomeEnabled(true)
        getSupportActionBar()?.setDisplayShowTitleEnabled(false)
        getSupportActionBar()?.setHomeButtonEnabled(true)
        playFab = getSupportFragmentManager().findFragmentById(
                R.id.playnow_fab) as EpisodeDetailsPlayFab
        // A click before the episode has loaded does nothing, because the episode is still null.
        val fabView = playFab!!.view
        fabView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v : View?) {
                episode?.let { MediaControllerActivity.playEpisode(this@EpisodeDetailsActivity, it.id) }
            }
        })
        // Runs last, after the views are bound and playFab is found, because loading the episode
        // writes into both.
        setupBottomSheet()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = MenuInflater(this)
        inflater.inflate(R.menu.menu_episodedetails_overflow, menu)
        // With no episode yet, dismissReason reads as null, matches neither 0 nor 7, and the heard
        // item is removed. Once the episode arrives, invalidateOptionsMenu rebuilds the menu with
        // its real value, so for 7 only "unheard" is removed.
        if (episode?.dismissReason == 0 || episode?.dismissReason == 7) {
            menu!!.removeItem(R.id.menuaction_unheard)
        } else {
            menu!!.removeItem(R.id.menuaction_heard)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val show = episode
        // Stays -1 while no episode is loaded. Every action below is then skipped but still
        // returns true, so the tap is consumed without effect.
        var id : Long = -1
        if (show != null) {
            id = show!!.id
        }
        when (item.getItemId()) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.menuaction_toshow -> {
                if (!(id == -1L)) {
                    openShowWithImage(this, episode!!.showId, mAlbumArt)
                }
                return true
            }
            R.id.menuaction_playlater -> {
                if (!(id == -1L)) {
                    enqueue(id)
                }
                return true
            }
            R.id.menuaction_playlist_add -> {
                if (!(id == -1L)) {
                    addToPlaylist(this, id)
                }
                return true
            }
            R.id.menuaction_heard -> {
                if (!(id == -1L)) {
                    markEpisodeHeard(this, id)
                }
                return true
            }
            R.id.menuaction_unheard -> {
                if (!(id == -1L)) {
                    markEpisodeUnheard(this, id)
                }
                return true
            }
            R.id.menuaction_playnow -> {
                if (!(id == -1L)) {
                    playEpisode(this, id)
                }
                return true
            }
            R.id.menuaction_share -> {
                if (!(id == -1L)) {
                    IntentHelper.shareEpisode(this, id)
                }
                return true
            }
            else ->
                return super<MediaControllerActivity>.onOptionsItemSelected(item)
        }
    }

    fun setupBottomSheet() {
        val intent = getIntent()
        // Two sources: a URI means a database load whose result comes back later, while the
        // serialized extra is available right away.
        if (intent.getExtras().containsKey(episodeUriKey)) {
            var epUri = getIntent().getParcelableExtra<Uri>(episodeUriKey)
            // ContentUris.parseId takes the trailing path segment as the id, so a URI ending in
            // /episodes/42 loads episode 42.
            EpisodeModel.get(this).getEpisode(ContentUris.parseId(epUri)).compose(
                    SchedulerTransformers.newThreadToMain()).subscribe(
                    object : Action1<Episode?> {
                        override fun call(episode: Episode?) {
                            // Runs on the main thread. The episode must be stored before
                            // openCurrentShow reads it, and the now-playing
                            // refresh needs it too.
                            this@EpisodeDetailsActivity.episode = episode
                            openCurrentShow()
                            // Runs only after the episode is stored, so whatever the launch intent
                            // asks for can act on a loaded episode.
                            LaunchIntentHelper.handleLaunchIntent(this@EpisodeDetailsActivity, this@EpisodeDetailsActivity.getIntent())
                            refreshNowPlayingState()
                            // Rebuilds the menu so the heard or unheard choice matches the loaded
                            // episode's dismissReason.
                            invalidateOptionsMenu()
                        }
                    }
            )
        } else {
            // This path refreshes neither the menu nor the now-playing state; those wait for later
            // metadata updates and menu creation.
            episode = intent.getSerializableExtra(bundleEpisodeKey) as Episode?
            openCurrentShow()
        }
    }

    fun openCurrentShow() {
        val episode = episode
        // The first load goes to an AlbumArtTarget only to get colors back through onArtLoaded.
        // The second load shows the same artwork URL in mAlbumArt.
        ImageHelper.newRequestBuilder(this).into(object : AlbumArtTarget(this, episode?.artworkUrl) {
            override fun onArtLoaded(bitmap: Bitmap, primaryColor: Int, secondaryColor: Int) {
                animateMiniPlayerColor(primaryColor)
            }
        }).from(episode?.artworkUrl).resizeDimen(R.dimen.playback_controls_albumart_size).send()
        ImageHelper.newRequestBuilder(this).into(mAlbumArt)
                .from(episode?.artworkUrl).resizeDimen(R.dimen.playback_controls_albumart_size).send()
        val episodeTitle = findViewById(R.id.episode_details_title) as TextView
        episodeTitle.setText(episode?.title)
        // Expects the episode to be set; duration and publishedAt are read with !!.
        formatDuration(mDuration, episode!!.duration)
        // The dash follows whatever visibility formatDuration left on the duration view, so it
        // disappears whenever the duration does.
        mDash.visibility = mDuration.visibility
        formatPublishDateWithYear(mPublished, episode!!.publishedAt)
        mDescription.safeSetTextHtml(episode?.description)
    }

    private fun animateMiniPlayerColor(color: Int) {
        if (color != -1) {
            // Alpha 204 is 0xCC, so a color of 0xFF3366CC becomes 0xCC3366CC. The icon first takes
            // the opaque color and then the translucent one when the fade starts or the
            // backgrounds swap.
            themeColor = ColorUtils.setAlphaComponent(color, 204)
            playFab?.tintPlayPauseIcon(color)
            mThemedBg.setBackgroundColor(color)
            // Fades only on the first colored artwork and only when AnimationUtils allows
            // animation. The listener removes itself when the fade ends.
            if (!animated && AnimationUtils.shouldAnimate()) {
                ButtonBackgrounds.crossFade(mDefaultBg, mThemedBg,
                        -35,
                        object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        animation.removeAllListeners()
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                        tintPlayFab(themeColor)
                        animated = true
                    }
                })
            } else {
                // Without a fade, the themed background is shown at once and the default one
                // hidden.
                mThemedBg.visibility = View.VISIBLE
                mDefaultBg.visibility = View.INVISIBLE
                tintPlayFab(themeColor)
            }
        }
    }

    /**
     * Returns -1 until artwork has produced a color.
     */
    protected fun getPrimaryDarkColor() : Int {
        return themeColor
    }

    /** The play button takes the theme color once the header has it. */
    private fun tintPlayFab(color: Int) {
        playFab?.tintPlayPauseIcon(color)
    }

    private fun refreshNowPlayingState() {
        if (episode != null) {
            var isNowPlaying : Boolean
            try {
                // The episode counts as playing only when its URI from DatabaseContract equals the
                // last media id seen. A missing id means not playing.
                isNowPlaying = if (nowPlayingUri != null) {
                    DatabaseContract.buildEpisodeUri(episode!!.id) == nowPlayingUri
                } else {
                    false
                }
            } catch (e : Exception) {
                Timber.e(e, "Could not determine nowplaying status in episode details")
                logExceptionToApp(IllegalArgumentException(
                        if (episode != null) "EpisodeDetails nowplaying check failed with episode: " +
                                episode else "EpisodeDetails nowplaying check failed with episode: <null episode>", e))
                isNowPlaying = false
            }

            // Animates only on a real change, so repeated metadata for the same track leaves the
            // button alone.
            if (!(isNowPlaying == this.isNowPlaying)) {
                this.isNowPlaying = isNowPlaying
                if (playFab?.view != null) {
                    if (this.isNowPlaying!!) {
                        // Shrinks the button to nothing over 500 ms and then removes it from
                        // layout with GONE.
                        playFab?.view!!.animate().scaleX(0.toFloat()).
                                scaleY(0.toFloat()).setDuration(500L).
                                setListener(object : Animator.AnimatorListener {
                                    override fun onAnimationStart(animation: Animator?) {
                                    }

                                    override fun onAnimationRepeat(animation: Animator?) {
                                    }

                                    override fun onAnimationCancel(animation: Animator?) {
                                    }

                                    override fun onAnimationEnd(animation: Animator?) {
                                        playFab!!.view?.visibility = View.GONE
                                    }
                                })
                    } else {
                        // Makes the button visible as the animation starts, then grows it back to
                        // full size over 500 ms.
                        playFab?.view!!.animate().scaleX(1f).scaleY(1f).setDuration(500L).
                                setListener(object : Animator.AnimatorListener {
                                    override fun onAnimationStart(p0: Animator?) {
                                        playFab!!.view?.visibility = View.VISIBLE
                                    }

                                    override fun onAnimationCancel(p0: Animator?) {
                                    }

                                    override fun onAnimationRepeat(p0: Animator?) {
                                    }

                                    override fun onAnimationEnd(p0: Animator?) {
                                    }
                                })
                    }
                }
            }
        }
    }


    override fun getLayoutResId(): Int = R.layout.activity_episode_details

    override fun onClick(view: View) {
        when (view.getId()) {
            R.id.album_art -> {
                // Opens the episode's show using the album art view; episode is read with !!, so
                // it must already be loaded.
                openShowWithImage(this, episode!!.showId, mAlbumArt)
            }
        }
    }

    override fun onPlaybackStateUpdated(state: PlaybackStateCompat?) {
        super<MediaControllerActivity>.onPlaybackStateUpdated(state)
    }

    override fun onMetadataUpdated(metadata: MediaMetadataCompat?) {
        super<MediaControllerActivity>.onMetadataUpdated(metadata)
        // The media id is kept as a URI for comparison. Metadata without one leaves the previous
        // value in place, and the refresh below runs on every update.
        if (metadata != null && metadata.containsKey(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)) {
            nowPlayingUri = Uri.parse(
                    metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
        }
        refreshNowPlayingState()
    }
}
