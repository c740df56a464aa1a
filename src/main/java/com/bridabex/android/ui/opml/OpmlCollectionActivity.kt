/*
 * Shows one OPML collection as a collapsing header over a sectioned list. onCreate starts an
 * OpmlLoader from the intent extras. When that content arrives, it is bound and a second loader
 * builds a CustomFolder station from it. Each loader result calls bindView, which redraws the
 * header, the images and the sections. The add-to-home button flips the station's home flag and
 * then reloads the station. The companion methods build the launching intents, and the app bar
 * offset listener swaps the header for the toolbar title as the bar collapses.
 */
package com.bridabex.android.ui.opml

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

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
import com.bridabex.android.event.BookmarkItem
import com.bridabex.android.glide.ImageColorCacheListener
import com.bridabex.android.helper.ImageHelper
import com.bridabex.android.helper.IntentHelper
import com.bridabex.android.helper.hideView
import com.bridabex.android.helper.safeSetTextHtmlOrHide
import com.bridabex.android.helper.showView
import com.bridabex.android.model.FolderModel
import com.bridabex.android.model.`object`.CustomFolder
import com.bridabex.android.model.`object`.OpmlContent
import com.bridabex.android.opml.OpmlLoader
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity
import com.bridabex.android.util.SchedulerTransformers

import org.greenrobot.eventbus.EventBus

class OpmlCollectionActivity : MediaControllerActivity() {
    @BindView(R.id.toolbar_container) lateinit var mToolbarContainer: FrameLayout
    @BindView(R.id.toolbar) lateinit var mToolbar: Toolbar
    @BindView(R.id.content) lateinit var mContent: RecyclerView
    @BindView(R.id.opml_collection_background) lateinit var mBlurBackground: ImageView
    @BindView(R.id.appbar) lateinit var mAppBarLayout: AppBarLayout
    @BindView(R.id.opml_collection_art) lateinit var mAlbumArt: ImageView
    @BindView(R.id.title) lateinit var mTitle: TextView
    @BindView(R.id.subtitle) lateinit var mSubtitle: TextView
    @BindView(R.id.description) lateinit var mDescription: TextView
    @BindView(R.id.start_playing) lateinit var mStartPlaying: Button
    @BindView(R.id.add_to_home) lateinit var mAddToHome: Button
    @BindView(R.id.opml_collection_header_views) lateinit var mHeaderViews: ViewGroup
    /**
     * Found in onCreate as the toolbar's first TextView child. It stays null if there is none, and
     * then the offset listener leaves the title alone.
     */
    private var mToolbarTitleView: TextView? = null

    private lateinit var mAdapter: SectionedOpmlAdapter
    /**
     * Read from the ARG_RAW_URL extra and used only when sharing.
     */
    private lateinit var mRawUrl: String
    /**
     * Set by the first loader. Until then, bindView returns without drawing anything.
     */
    private var mOpmlContentData: OpmlContent? = null
    /**
     * Set by the station loader and may be null. A null value keeps the add-to-home button hidden.
     */
    private var mOpmlStation: CustomFolder? = null

    private val mOpmlLoaderCallbacks = object : LoaderManager.LoaderCallbacks<OpmlContent> {

        // The args are the activity's intent extras. The program id is checked first, so it wins
        // if both keys are present. With neither key, creating the loader throws.
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<OpmlContent> {
            if (args != null) {
                if (args.containsKey("OpmlProgramId")) {
                    return OpmlLoader(applicationContext, null, args.getString("OpmlProgramId"))
                }
                if (args.containsKey("OpmlUrl")) {
                    return OpmlLoader(applicationContext, args.getString("OpmlUrl"))
                }
            }
            throw IllegalArgumentException("No loader args")
        }

        override fun onLoadFinished(loader: Loader<OpmlContent>, bookmark: OpmlContent?) {
            timber.log.Timber.d("Sectioned data is here %s", bookmark)
            // A failed load shows a toast and closes the screen, so the station loader is never
            // started.
            if (bookmark == null) {
                Toast.makeText(this@OpmlCollectionActivity, R.string.error_cannot_load_opml, Toast.LENGTH_SHORT).show()
                finish()
                return
            }
            mOpmlContentData = bookmark
            bindView()
            // The station loader is only started here, after mOpmlContentData is set, because its
            // onCreateLoader reads that field.
            supportLoaderManager.restartLoader(FolderModel.OpmlStationLoader.loaderId, null, mFolderLoaderCallbacks)
        }

        override fun onLoaderReset(loader: Loader<OpmlContent>) {}
    }

    private val mFolderLoaderCallbacks = object : LoaderManager.LoaderCallbacks<CustomFolder> {

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<CustomFolder> {
            // Captures mOpmlContentData at creation time, so it depends on the order enforced in
            // the content loader's onLoadFinished.
            return FolderModel.OpmlStationLoader(this@OpmlCollectionActivity, mOpmlContentData, null)
        }

        // A null folder makes bindView hide the add-to-home button.
        override fun onLoadFinished(loader: Loader<CustomFolder>, data: CustomFolder?) {
            mOpmlStation = data
            bindView()
        }

        override fun onLoaderReset(loader: Loader<CustomFolder>) {}
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_opml_collection
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mRawUrl = intent.getStringExtra(ARG_RAW_URL)
        setSupportActionBar(mToolbar)
        // Scans indices 0 through childCount-1 and keeps the first TextView child found.
        for (i in 0..mToolbar.childCount-1) {
            if (mToolbar.getChildAt(i) is TextView) {
                mToolbarTitleView = mToolbar.getChildAt(i) as TextView
                break
            }
        }
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setTitle(" ")
        }
        mAppBarLayout.addOnOffsetChangedListener(mOffsetChangedListener)

        // Keep the toolbar and header below the status bar
        ViewCompat.setOnApplyWindowInsetsListener(mAppBarLayout, { v, insets ->
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Pads both the toolbar container and the header by the status bar height, only on
                // API 17 and above.
                mToolbarContainer.setPadding(0, insets.systemWindowInsetTop, 0, 0)
                mHeaderViews.setPadding(0, insets.systemWindowInsetTop, 0, 0)
            }
            // Consuming the insets stops them from also being applied further down the app bar's
            // view tree.
            insets.consumeSystemWindowInsets()
        })

        mAdapter = SectionedOpmlAdapter(this, false, false)
        mContent.setAdapter(mAdapter)
        mContent.setLayoutManager(LinearLayoutManager(this))
        // Passes the intent extras as loader args. The companion's keys match the strings
        // onCreateLoader checks.
        supportLoaderManager.restartLoader(OpmlLoader.loaderId, intent.getExtras(), mOpmlLoaderCallbacks)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        MenuInflater(this).inflate(R.menu.menu_opml_activity, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            // Sharing needs both a non-empty raw URL and a loaded, non-empty title. Otherwise the
            // tap is still consumed but does nothing.
            R.id.menuaction_share -> if (!TextUtils.isEmpty(mRawUrl) && !TextUtils.isEmpty(mOpmlContentData?.title)) {
                IntentHelper.shareCollection(this, mOpmlContentData!!.title!!, mRawUrl)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    @OnClick(R.id.play_invite_section)

    fun onPlaySectionClicked() {
        // Wraps the current content in a BookmarkItem and posts it on the default EventBus for
        // whichever subscriber is registered.
        val bookmarkItem = BookmarkItem(mOpmlContentData)
        EventBus.getDefault().post(bookmarkItem)
    }

    @OnClick(R.id.add_to_home)

    fun onAddToHomeClicked() {
        // Writes the inverse of the station's current isShownInHome. The button is only visible
        // once mOpmlStation is set. The update runs off the main thread with the callback on main.
        // The returned Boolean is ignored, and the station is reloaded so bindView relabels the
        // button.
        FolderModel.getInstance(this).updateStationShownInHome(mOpmlStation!!.id, !mOpmlStation!!.isShownInHome)
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe(object  : rx.functions.Action1<Boolean> {
                    override fun call(t: Boolean?) {
                        supportLoaderManager.restartLoader(FolderModel.OpmlStationLoader.loaderId, null, mFolderLoaderCallbacks)
                    }
                })
    }

    /**
     * Called after each loader result. Every call reissues both image requests and resets the
     * adapter's sections.
     */
    fun bindView() {
        val opml = mOpmlContentData ?: return

        val title: String?
        if (!TextUtils.isEmpty(opml.title)) {
            title = opml.title
        } else {
            title = getString(R.string.activity_title_opml)
        }
        mTitle.text = title
        mToolbar?.title = title

        val curator = opml.curator
        // A missing curator shows the default curated-by text instead of going through
        // safeSetTextHtmlOrHide.
        if (curator != null) {
            mSubtitle.safeSetTextHtmlOrHide(curator)
        } else {
            mSubtitle.text = getString(R.string.opml_default_curated_by)
        }

        mDescription.safeSetTextHtmlOrHide(opml.description)

        // The label reflects the current flag: "remove" when the station is shown in home, "add"
        // otherwise.
        if (mOpmlStation == null) {
            mAddToHome.visibility = View.GONE
        } else {
            mAddToHome.visibility = View.VISIBLE
            if (mOpmlStation!!.isShownInHome) {
                mAddToHome.text = getString(R.string.opml_remove_from_home)
            } else {
                mAddToHome.text = getString(R.string.opml_add_to_home)
            }
        }

        // The same image URL is requested twice: once blurred for the background and once as the
        // thumbnail art.
        val builder = ImageHelper.newRequestBuilder(this)
        builder.into(mBlurBackground)
        builder.from(opml.imageUrl)
        // In the glide-transformations library, these arguments are a blur radius of 25 and a
        // downsampling factor of 4.
        builder.transform(jp.wasabeef.glide.transformations.BlurTransformation(25, 4))
        builder.resizeDimen(R.dimen.album_art_size_extra_extra_large)
        builder.noPlaceholder()
        builder.send()

        val artBuilder = ImageHelper.newRequestBuilder(this)
        artBuilder.intoThumbnailView(mAlbumArt)
        artBuilder.from(opml.imageUrl)
        artBuilder.withListener(object : ImageColorCacheListener(this, opml.imageUrl) {
            // The colour callback is left empty, so the loaded colours are not applied on this
            // screen.
            override fun onColorLoaded(p: Int, s: Int) {}
        })
        artBuilder.send()

        mAdapter.setSections(mOpmlContentData)
    }

    // Swaps the header views for the toolbar title once the app bar is mostly collapsed
    private val mOffsetChangedListener: AppBarLayout.OnOffsetChangedListener = object : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(layout: AppBarLayout, verticalOffset: Int) {
            // For example, with a total scroll range of 400 the threshold is 340. An offset of
            // -350 gives 350, which is at least 340, so the header hides and the title shows. An
            // offset of -200 gives 200, which shows the header and hides the title.
            val absOffset = Math.abs(verticalOffset).toDouble()
            if (absOffset >= mAppBarLayout.getTotalScrollRange() * 0.85) {
                // The visibility checks make each swap run only on a state change, not on every
                // offset callback. The header is reshown only from INVISIBLE, and the title is
                // hidden only from VISIBLE.
                if (mHeaderViews.visibility == View.VISIBLE) {
                    hideView(mHeaderViews)
                }
                val titleView = mToolbarTitleView
                if (titleView != null && titleView.visibility == View.INVISIBLE) {
                    showView(titleView)
                }
            } else {
                if (mHeaderViews.visibility == View.INVISIBLE) {
                    showView(mHeaderViews)
                }
                val titleView = mToolbarTitleView
                if (titleView != null && titleView.visibility == View.VISIBLE) {
                    hideView(titleView)
                }
            }
        }
    }

    companion object {
        /**
         * ARG_OPML_URL and ARG_OPML_PROGRAM must stay equal to the literal keys tested in
         * onCreateLoader.
         */
        const val ARG_RAW_URL = "RawUrl"
        const val ARG_OPML_URL = "OpmlUrl"
        const val ARG_OPML_PROGRAM = "OpmlProgramId"

        /**
         * Puts the raw URL plus the program id key, which onCreateLoader checks before the URL
         * key.
         */
        fun openWithProgramId(context: Context, opmlProgramId: String, rawUrl: String) {
            timber.log.Timber.d("Opening %s opml program ID", opmlProgramId)
            val intent = Intent(context, OpmlCollectionActivity::class.java)
            intent.putExtra(ARG_RAW_URL, rawUrl)
            intent.putExtra(ARG_OPML_PROGRAM, opmlProgramId)
            context.startActivity(intent)
        }

        @JvmStatic
        fun openWithUrl(context: Context, opmlUrl: String, rawUrl: String) {
            timber.log.Timber.d("Opening %s opml URL", opmlUrl)
            val intent = Intent(context, OpmlCollectionActivity::class.java)
            intent.putExtra(ARG_RAW_URL, rawUrl)
            intent.putExtra(ARG_OPML_URL, opmlUrl)
            context.startActivity(intent)
        }
    }
}
