/*
 * Shows one OPML content section as a screen with a collapsing header, a list of its entries, and
 * buttons to play the section or toggle it on home. The section comes either as the parcelable
 * "section" extra put there by start, or, when that extra is missing, from loading the whole OPML
 * content and picking a section by an int extra. Once a section is known, a folder loader fetches
 * the matching CustomFolder. bindView redraws the header, the home button and the list each time
 * either load finishes, so it can run several times per screen. Toggling home or receiving new
 * media metadata restarts the folder loader, which refreshes the button label through bindView.
 */
package com.bridabex.android.ui.opml

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.OnClick
import com.google.android.material.appbar.AppBarLayout
import com.bridabex.android.R
import com.bridabex.android.event.ContentSectionHolder
import com.bridabex.android.glide.ImageColorCacheListener
import com.bridabex.android.helper.ImageHelper
import com.bridabex.android.helper.getColorResource
import com.bridabex.android.helper.hideView
import com.bridabex.android.helper.makeLink
import com.bridabex.android.helper.safeSetTextHtmlOrHide
import com.bridabex.android.helper.setTextOrHide
import com.bridabex.android.helper.showView
import com.bridabex.android.model.FolderModel
import com.bridabex.android.model.`object`.OpmlContent as Bookmark
import com.bridabex.android.model.`object`.CustomFolder
import com.bridabex.android.model.`object`.OpmlContentSection
import com.bridabex.android.opml.OpmlLoader
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity
import com.bridabex.android.util.SchedulerTransformers
import jp.wasabeef.glide.transformations.BlurTransformation
import org.greenrobot.eventbus.EventBus
import timber.log.Timber
import rx.functions.Action1

class OpmlSectionActivity : MediaControllerActivity() {
    @BindView(R.id.section_toolbar) lateinit var mToolbar: Toolbar
    @BindView(R.id.toolbar_container) lateinit var mToolbarContainer: FrameLayout
    @BindView(R.id.appBar) lateinit var mAppBarLayout: AppBarLayout
    @BindView(R.id.content_list) lateinit var mContent: RecyclerView
    @BindView(R.id.headerContent) lateinit var mHeaderViews: ViewGroup
    @BindView(R.id.section_title) lateinit var mTitle: TextView
    @BindView(R.id.section_subtitle) lateinit var mSubtitle: TextView
    @BindView(R.id.section_description) lateinit var mDescription: TextView
    @BindView(R.id.album_art) lateinit var mAlbumArt: ImageView
    @BindView(R.id.start_playing) lateinit var mStartPlaying: Button
    @BindView(R.id.add_to_collection) lateinit var mAddToHome: Button
    @BindView(R.id.blur_background) lateinit var mBlurBackground: ImageView
    /**
     * Found in onCreate by scanning the toolbar's children; if no TextView child exists it stays
     * null and the collapse listener skips the title toggling.
     */
    private var toolbarTitleView: TextView? = null
    /**
     * Null until the folder loader delivers a result; while null, bindView hides the add-to-home
     * button, which keeps onAddToHomeClicked from running without a folder.
     */
    private var customFolder: CustomFolder? = null
    /**
     * Set either from the intent in onCreate or in onLoadFinished; reading it earlier throws,
     * which is why onMetadataUpdated checks isInitialized first.
     */
    private lateinit var contentSection: OpmlContentSection
    private lateinit var adapter: SectionedOpmlAdapter.SectionSubAdapter

    private val opmlLoaderCallbacks = object : LoaderManager.LoaderCallbacks<Bookmark> {
        override fun onCreateLoader(id: Int, args: Bundle?) = OpmlLoader(this@OpmlSectionActivity)

        override fun onLoadFinished(loader: Loader<Bookmark>, data: Bookmark) {
            Timber.d("Sectioned data is here %s", data)
            val extras = intent.extras
            if (extras != null) {
                // Bundle.getInt returns 0 when the key is absent, so a missing "section_name"
                // selects the section for index 0. If extras are null, nothing is bound and
                // contentSection stays unset.
                contentSection = data.getSection(extras.getInt("section_name"))
                bindView()
                // The folder loader starts only after contentSection is assigned, because its
                // onCreateLoader reads contentSection.
                supportLoaderManager.restartLoader(FolderModel.OpmlStationLoader.loaderId, null, folderLoaderCallbacks)
            }
        }

        override fun onLoaderReset(loader: Loader<Bookmark>) {}
    }

    private val folderLoaderCallbacks = object : LoaderManager.LoaderCallbacks<CustomFolder> {
        // restartLoader creates a fresh loader each time, so it always captures the current
        // contentSection.
        override fun onCreateLoader(id: Int, args: Bundle?) = FolderModel.OpmlStationLoader(this@OpmlSectionActivity, null, contentSection)

        override fun onLoadFinished(loader: Loader<CustomFolder>, data: CustomFolder?) {
            // The result may be null; bindView then hides the add-to-home button.
            customFolder = data
            bindView()
        }

        override fun onLoaderReset(loader: Loader<CustomFolder>) {}

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_opml_collection
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(mToolbar)
        // Takes the first TextView child as the toolbar title so the app bar offset listener can
        // show or hide it.
        for (i in 0 until mToolbar.childCount) {
            if (mToolbar.getChildAt(i) is TextView) {
                toolbarTitleView = mToolbar.getChildAt(i) as TextView
                break
            }
        }

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            // The real section title is applied later in bindView through mToolbar.title.
            actionBar.setTitle(" ")
        }

        mAppBarLayout.addOnOffsetChangedListener(offsetChangedListener)
        // Pads both the toolbar container and the header by the top system inset so they sit below
        // the status bar. The insets are then consumed, so views further down do not receive them.
        ViewCompat.setOnApplyWindowInsetsListener(mAppBarLayout) { _, windowInsetsCompat ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mToolbarContainer.setPadding(0, windowInsetsCompat.systemWindowInsetTop, 0, 0)
                mHeaderViews.setPadding(0, windowInsetsCompat.systemWindowInsetTop, 0, 0)
            }
            windowInsetsCompat.consumeSystemWindowInsets()
        }

        adapter = SectionedOpmlAdapter.SectionSubAdapter(1, false)
        mContent.adapter = adapter

        mContent.layoutManager = LinearLayoutManager(this)

        // On this path the folder loader is not started here, so the add-to-home button stays
        // hidden until onMetadataUpdated restarts that loader.
        if (intent.extras != null && intent.extras!!.containsKey("section")) {
            // The !! throws if the extra holds null.
            contentSection = intent.extras!!.getParcelable("section")!!
            bindView()
        } else {
            supportLoaderManager.restartLoader(OpmlLoader.loaderId, null, opmlLoaderCallbacks)
        }

    }

    /**
     * Safe to call again after any load: it overwrites the title, subtitle, description, button
     * and image, then hands the section to the list adapter.
     */
    private fun bindView() {
        mToolbar.title = contentSection.title
        setTextOrHide(mTitle, contentSection.title)
        // Three cases: curatedBy with a URL becomes an HTML link, curatedBy alone is shown as
        // plain text, and an empty curatedBy falls back to the default "curated by" string.
        if (!TextUtils.isEmpty(contentSection.curatedBy)) {
            if (!TextUtils.isEmpty(contentSection.curatedByUrl)) {
                mSubtitle.safeSetTextHtmlOrHide(makeLink(contentSection.curatedBy!!, contentSection.curatedByUrl!!, contentSection.curatedBy!!))
            } else {
                setTextOrHide(mSubtitle, contentSection.curatedBy)
            }
        } else {
            mSubtitle.text = getString(R.string.opml_default_curated_by)
        }
        mDescription.safeSetTextHtmlOrHide(contentSection.description)
        // The label reflects the current flag, so tapping it always performs the opposite action.
        if (customFolder == null) {
            mAddToHome.visibility = View.GONE
        } else {
            mAddToHome.visibility = View.VISIBLE
            if (customFolder!!.isShownInHome) {
                mAddToHome.text = getString(R.string.opml_remove_from_home)
            } else {
                mAddToHome.text = getString(R.string.opml_add_to_home)
            }
        }

        val imageUrl = contentSection.imageUrl
        val iconName = contentSection.iconName
        // Image source precedence: a non-empty imageUrl is used first, then a non-empty iconName,
        // and otherwise the bundled flag drawable.
        if (imageUrl != null && imageUrl.length > 0) {
            val albumArtBg = ImageHelper.newRequestBuilder(this)
            albumArtBg.into(mBlurBackground)
            albumArtBg.from(imageUrl)
            // In this Glide transformations library the arguments are the blur radius (25) and the
            // downsampling factor (4).
            albumArtBg.transform(BlurTransformation(25, 4))
            albumArtBg.resizeDimen(R.dimen.album_art_size_extra_extra_large)
            albumArtBg.noPlaceholder()
            albumArtBg.send()
            val albumArtRequest = ImageHelper.newRequestBuilder(this)
            albumArtRequest.intoThumbnailView(mAlbumArt)
            albumArtRequest.from(imageUrl)
            // The listener is keyed on imageUrl; its colour callback is left empty here.
            val listener = object : ImageColorCacheListener(this, imageUrl) {
                override fun onColorLoaded(color: Int, darkColor: Int) {
                }
            }
            albumArtRequest.withListener(listener)
            albumArtRequest.send()
        } else if (iconName != null && iconName.length > 0) {
            // Icons and the fallback drawable get an inset of triple_margin on every side instead
            // of filling the thumbnail.
            val px = resources.getDimensionPixelSize(R.dimen.triple_margin)
            mAlbumArt.setPadding(px, px, px, px)
            applyTheme(getColorResource(this, R.color.colorPrimary))
            val albumArtRequest = ImageHelper.newRequestBuilder(this)
            albumArtRequest.intoThumbnailView(mAlbumArt)
            // The icon name fills the file name in the URL; for example an iconName of "jazz"
            // gives ".../icons/jazz.svg".
            val url = "https://cdn.example/icons/$iconName.svg"
            albumArtRequest.from(url)
            albumArtRequest.send()
        } else {
            val px = resources.getDimensionPixelSize(R.dimen.triple_margin)
            mAlbumArt.setPadding(px, px, px, px)
            val defaultColor = getColorResource(this, R.color.colorPrimary)
            mAlbumArt.setBackgroundColor(defaultColor)
            applyTheme(defaultColor)
            val albumArtRequest = ImageHelper.newRequestBuilder(this)
            albumArtRequest.intoThumbnailView(mAlbumArt)
            albumArtRequest.fromResource(R.drawable.rp_flag_filled)
            albumArtRequest.send()
        }
        // The list is refreshed last, after the header views are bound.
        adapter.updateSection(contentSection)
    }

    private fun applyTheme(primaryColor: Int) {
    }

    // Once the app bar is mostly collapsed, the header gives way to the toolbar title.
    private val offsetChangedListener = AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
        if (Math.abs(verticalOffset) >= mAppBarLayout.totalScrollRange * 0.85) {
            // With totalScrollRange 400 the threshold is 340, so a verticalOffset of -350 takes
            // this branch and -300 takes the other. The visibility checks mean each view is
            // toggled only once per crossing, not on every offset callback, and a view that is
            // GONE is never touched.
            if (mHeaderViews.visibility == View.VISIBLE) {
                mHeaderViews.hideView()
            }
            if (toolbarTitleView != null && toolbarTitleView!!.visibility == View.INVISIBLE) {
                toolbarTitleView!!.showView()
            }
        } else {
            if (mHeaderViews.visibility == View.INVISIBLE) {
                mHeaderViews.showView()
            }
            if (toolbarTitleView != null && toolbarTitleView!!.visibility == View.VISIBLE) {
                toolbarTitleView!!.hideView()
            }
        }
    }

    @OnClick(R.id.add_to_collection)
    fun onAddToHomeClicked() {
        // The !! relies on the button being visible only while customFolder is non-null.
        val folderModel = FolderModel.getInstance(this)
        // Flips the folder's home flag on a new thread and delivers the result on the main thread.
        // The Boolean result is ignored, and the folder loader is restarted so bindView shows the
        // new state.
        folderModel.updateStationShownInHome(customFolder!!.id, !customFolder!!.isShownInHome)
                .compose(SchedulerTransformers.newThreadToMain<Boolean>())
                .subscribe(Action1<Boolean> {
                    supportLoaderManager.restartLoader(FolderModel.OpmlStationLoader.loaderId, null, folderLoaderCallbacks)
                })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow acts the same as the back button.
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    @OnClick(R.id.start_playing)
    fun onPlaySectionClicked() {
        // Only posts the section on the default EventBus; whichever subscriber receives the event
        // handles playback.
        EventBus.getDefault().post(ContentSectionHolder(contentSection))
    }

    override fun onMetadataUpdated(metadataCompat: MediaMetadataCompat?) {
        super.onMetadataUpdated(metadataCompat)
        // Once the section is known, each metadata change reloads the folder so the home state
        // shown stays current.
        if (::contentSection.isInitialized) {
            supportLoaderManager.restartLoader(FolderModel.OpmlStationLoader.loaderId, null, folderLoaderCallbacks)
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context, contentSection: OpmlContentSection) {
            val intent = Intent(context, OpmlSectionActivity::class.java)
            intent.putExtra("section", contentSection)
            context.startActivity(intent)
        }

    }

}
