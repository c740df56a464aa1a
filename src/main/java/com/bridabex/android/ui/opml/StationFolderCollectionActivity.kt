/*
 * Shows one custom folder, called a station here, with its podcasts in a list under a collapsing
 * header. start() puts the folder id in the intent, and onCreate reads it, sets up the toolbar,
 * insets and adapter, and then starts loader 0 for the folder. When the folder arrives, the header
 * is filled and loader 1 starts, querying podcasts by the folder's programIds. When those podcasts
 * arrive they fill the adapter, and one is picked at random, once, to supply the header artwork.
 * Button and row clicks post EventBus events. The add-to-home toggle writes the flag and then
 * restarts loader 0 so the button text follows.
 */
package com.bridabex.android.ui.opml

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.bridabex.android.R
import com.bridabex.android.event.AlbumArtHolder
import com.bridabex.android.event.EpisodeIdHolder
import com.bridabex.android.event.FeedUrlHolder
import com.bridabex.android.helper.ImageHelper
import com.bridabex.android.helper.hideView
import com.bridabex.android.helper.safeSetTextHtmlOrHide
import com.bridabex.android.helper.showView
import com.bridabex.android.model.FolderModel
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.`object`.CustomFolder
import com.bridabex.android.model.`object`.OpmlContentSection
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity
import com.bridabex.android.util.SchedulerTransformers
import jp.wasabeef.glide.transformations.BlurTransformation
import org.greenrobot.eventbus.EventBus
import rx.functions.Action1

class StationFolderCollectionActivity : MediaControllerActivity() {
  @BindView(R.id.title) lateinit var mTitle: TextView
  @BindView(R.id.subtitle) lateinit var mSubtitle: TextView
  @BindView(R.id.description) lateinit var mDescription: TextView
  @BindView(R.id.header) lateinit var mHeaderViews: ViewGroup
  @BindView(R.id.header_image) lateinit var mAlbumArt: ImageView
  @BindView(R.id.header_image_blurred) lateinit var mBlurBackground: ImageView
  @BindView(R.id.content) lateinit var mContent: RecyclerView
  @BindView(R.id.appbar) lateinit var mAppBarLayout: AppBarLayout
  @BindView(R.id.toolbar) lateinit var mToolbar: Toolbar
  @BindView(R.id.toolbar_container) lateinit var mToolbarContainer: FrameLayout
  /**
   * Set in onCreate to the first TextView child of the toolbar. It stays null if there is none,
   * and the offset listener's null-safe checks then skip it.
   */
  private var toolbarTitleView: TextView? = null
  @BindView(R.id.add_to_home) lateinit var mAddToHome: Button
  @BindView(R.id.play_section) lateinit var mStartPlaying: Button

  /**
   * Stays -1 until onCreate reads the extra; Bundle.getLong gives 0 if the key is absent.
   */
  private var stationId: Long = -1
  private var stationFolder: CustomFolder? = null
  /**
   * Chosen once from the first non-empty podcast list and kept across reloads, so the header
   * artwork does not change when loaders deliver again.
   */
  private var displayFeed: Podcast? = null
  lateinit private var adapter: StationHackAdapter
  private val folderLoaderCallbacks = object : LoaderManager.LoaderCallbacks<CustomFolder> {

    override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<CustomFolder> {
      return FolderModel.FolderLoader(this@StationFolderCollectionActivity, stationId)
    }

    // The folder can be null. setupBottomSheet then returns early, but loader 1 still starts and
    // queries with an empty id list.
    override fun onLoadFinished(loader: Loader<CustomFolder>, folder: CustomFolder?) {
      stationFolder = folder
      setupBottomSheet()
      // initLoader reuses loader 1 if it already exists, so a folder reload from restartLoader(0)
      // does not re-query podcasts with new programIds.
      supportLoaderManager.initLoader(1, null, getPodcastsCallback())
    }

    override fun onLoaderReset(loader: Loader<CustomFolder>) {

    }
  }
  private val podcastsCallback: LoaderManager.LoaderCallbacks<List<Podcast>> = object : LoaderManager.LoaderCallbacks<List<Podcast>> {
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<Podcast>> {
      // Falls back to an empty list when the folder has not loaded, so the query never receives
      // null.
      return PodcastModel.PodcastsByProgramIdLoader(this@StationFolderCollectionActivity, stationFolder?.programIds ?: emptyList())
    }

    override fun onLoadFinished(loader: Loader<List<Podcast>>, data: List<Podcast>) {
      adapter.setPodcasts(data)
      // Pick a random podcast for the header artwork
      if (displayFeed == null && data.isNotEmpty()) {
        // Picks an index from 0 to size - 1, truncated toward zero: 5 podcasts give 0 to 4, and 1
        // podcast gives 0.
        val i = (Math.random() * data.size).toInt()
        displayFeed = data[i]

      }
      // Run again because displayFeed may only now be set, which is what lets the header images
      // load.
      setupBottomSheet()
    }

    override fun onLoaderReset(loader: Loader<List<Podcast>>) {

    }

  }

  @OnClick(R.id.add_to_home)
  fun onAddToHomeClicked() {
    // Needs stationFolder loaded, since both reads use !!. The new flag is the inverse of the
    // current one: shown becomes hidden and hidden becomes shown.
    FolderModel.getInstance(this)
        .updateStationShownInHome(stationFolder!!.id, !stationFolder!!.isShownInHome)
        .compose(SchedulerTransformers.newThreadToMain<Boolean>())
        .subscribe(object : Action1<Boolean> {
          override fun call(aBoolean: Boolean?) {
            // The Boolean result is ignored; reloading the folder is what refreshes isShownInHome
            // and the button text via setupBottomSheet.
            supportLoaderManager.restartLoader(0, null, folderLoaderCallbacks)
          }
        })
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The activity must be started with extras, as start() does; without any, !! throws here.
    val extras = intent.extras!!
    stationId = extras.getLong(EXTRA_STATION_ID)
    setSupportActionBar(mToolbar)

    // Takes the first TextView child as the title view, so the offset listener can fade it in and
    // out.
    for (i in 0..mToolbar.childCount - 1) {
      if (mToolbar.getChildAt(i) is TextView) {
        toolbarTitleView = mToolbar.getChildAt(i) as TextView
        break
      }
    }

    val actionBar = supportActionBar
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true)
      actionBar.setDisplayShowHomeEnabled(true)
      actionBar.title = " "

    }

    mAppBarLayout!!.addOnOffsetChangedListener(offsetChangedListener)

    // Pads both the toolbar container and the header by the top system inset so they sit below the
    // status bar. Consuming the insets stops them being applied again further down; below API 17
    // nothing is padded but the insets are still consumed.
    ViewCompat.setOnApplyWindowInsetsListener(mAppBarLayout, object : OnApplyWindowInsetsListener {
      override fun onApplyWindowInsets(view: View, windowInsetsCompat: WindowInsetsCompat): WindowInsetsCompat {
        // Set OnApplyWindowInsetsListener on the header layout container to add padding to the top of the
        // header layout based on the system window insets top
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          val frame = mToolbarContainer
          frame.setPadding(0, windowInsetsCompat.systemWindowInsetTop, 0, 0)
          mHeaderViews.setPadding(0, windowInsetsCompat.systemWindowInsetTop, 0, 0)
        }
        return windowInsetsCompat.consumeSystemWindowInsets()
      }
    })

    adapter = StationHackAdapter()
    mContent.setAdapter(adapter)
    mContent.setLayoutManager(LinearLayoutManager(this))

    // Starts the chain: folder first, then podcasts from the folder's callback.
    supportLoaderManager.initLoader(0, null, folderLoaderCallbacks)
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    val inflater = MenuInflater(this)
    inflater.inflate(R.menu.menu_opml_activity, menu)
    return true
  }

  @OnClick(R.id.play_section)
  fun onPlaySectionClicked() {
    // Does nothing until the folder has loaded; otherwise it posts the folder id wrapped in an
    // EpisodeIdHolder.
    stationFolder?.let {
      EventBus.getDefault().post(EpisodeIdHolder(it.id))
    }
  }

  /**
   * Called after each folder load and each podcast load, so every step here must be safe to
   * repeat.
   */
  fun setupBottomSheet() {
    if (stationFolder == null) {
      return
    }
    var stationTitle = stationFolder!!.title
    // A null or empty title falls back to the generic OPML activity title string.
    if (TextUtils.isEmpty(stationTitle)) {
      stationTitle = getString(R.string.activity_title_opml)
    }
    mTitle.setText(stationTitle)
    mToolbar.title = stationTitle
    if (stationFolder == null) {
      mAddToHome.visibility = View.GONE
    } else {
      mAddToHome.visibility = View.VISIBLE
      // The label describes the action a click performs: remove when already shown, add otherwise.
      if (stationFolder!!.isShownInHome) {
        mAddToHome.text = getString(R.string.opml_remove_from_home)
      } else {
        mAddToHome.text = getString(R.string.opml_add_to_home)
      }
    }
    // Both images come from the same randomly picked podcast: a blurred copy behind the header and
    // a sharp thumbnail in front of it.
    displayFeed?.let {
      val blurRequest = ImageHelper.newRequestBuilder(this@StationFolderCollectionActivity)
      blurRequest.into(mBlurBackground)
      blurRequest.from(it.imageUrl)
      // In the glide-transformations library, the arguments are blur radius 25 and sampling 4, so
      // the image is downscaled fourfold before blurring.
      blurRequest.transform(BlurTransformation(25, 4))
      blurRequest.resizeDimen(R.dimen.album_art_size_extra_extra_large)
      blurRequest.noPlaceholder()
      blurRequest.send()

      val albumArtRequest = ImageHelper.newRequestBuilder(this@StationFolderCollectionActivity)
      albumArtRequest.intoThumbnailView(mAlbumArt)
      albumArtRequest.from(it.imageUrl)
      albumArtRequest.send()
    }
  }

  override fun getLayoutResId(): Int {
    return R.layout.activity_opml_collection
  }

  private val offsetChangedListener = object : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
      // Once the app bar is mostly collapsed, hide the header and show the toolbar title instead
      if (Math.abs(offset) >= mAppBarLayout.totalScrollRange * 0.85) {
        // Visibility checks keep show and hide from running again on every offset event while the
        // state is unchanged.
        if (mHeaderViews.visibility == View.VISIBLE) {
          hideView(mHeaderViews)
        }
        if (toolbarTitleView?.visibility == View.INVISIBLE) {
          showView(toolbarTitleView!!)
        }
      } else {
        if (mHeaderViews.visibility == View.INVISIBLE) {
          showView(mHeaderViews)
        }
        if (toolbarTitleView?.visibility == View.VISIBLE) {
          hideView(toolbarTitleView!!)
        }
      }
    }
  }

  /**
   * Lists podcasts with a single view type and is fed only through setPodcasts.
   */
  class StationHackAdapter : SectionedOpmlAdapter.SectionSubAdapter(1, false) {

    private val podcasts = ArrayList<Podcast>()

    override fun updateSection(section: OpmlContentSection) {
      // Section-driven updates are rejected; calling this always throws.
      throw IllegalAccessError("nope")
    }

    override fun getItemCount(): Int {
      // Example: with limited set, maxItems 3 and 5 podcasts, the count is 3; without limited it
      // is 5.
      val max = maxItems
      return if (limited) Math.min(podcasts.size, max) else podcasts.size
    }

    override fun getItemViewType(x: Int): Int {
      return viewType
    }

    fun setPodcasts(podcasts: List<Podcast>) {
      // Copies the items into the adapter's own list, so later changes to the caller's list are
      // not seen until setPodcasts is called again.
      this.podcasts.clear()
      this.podcasts.addAll(podcasts)
      notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShowViewHolder {
      val v = LayoutInflater.from(parent.context).inflate(R.layout.item_explore_section_item, parent, false)
      return ShowViewHolder(v)
    }

    override fun onBindViewHolder(holder: SectionedOpmlAdapter.SectionSubAdapter.ViewHolder, position: Int) {
      // The cast holds because onCreateViewHolder only ever creates ShowViewHolder.
      val showViewHolder = holder as ShowViewHolder
      showViewHolder.bindView(podcasts[position])
    }

    class ShowViewHolder(itemView: View) : SectionedOpmlAdapter.SectionSubAdapter.ViewHolder(itemView) {

      @BindView(R.id.album_art) lateinit var albumArt: ImageView
      @BindView(R.id.title) lateinit var mTitle: TextView
      @BindView(R.id.subtitle) lateinit var mSubtitle: TextView
      @BindView(R.id.description) lateinit var mDescription: TextView
      @BindView(R.id.play) lateinit var mStartPlaying: FloatingActionButton
      /**
       * Assigned in bindView; a click before the first bind would throw because the lateinit is
       * unset.
       */
      protected lateinit var podcast: Podcast

      init {
        ButterKnife.bind(this, itemView)
        // A click on the row posts the podcast id with its artwork view, while the play button has
        // its own handler that posts the feed URL.
        itemView.setOnClickListener(object : View.OnClickListener {
          override fun onClick(v: View) {
            postPlayEvent()
          }

        })
      }

      @OnClick(R.id.play)
      fun onPlayClick() {
        val feedUrl = podcast.feedUrl
        // A podcast without a feed URL makes the play button do nothing.
        if (feedUrl != null) {
          EventBus.getDefault().post(FeedUrlHolder(feedUrl))
        }
      }

      fun bindView(feed: Podcast) {
        this.podcast = feed

        mTitle.text = feed.title
        // The subtitle is shown only when an author exists and is formatted through the
        // produced-by string.
        if (!TextUtils.isEmpty(feed.author)) {
          mSubtitle.visibility = View.VISIBLE
          mSubtitle.safeSetTextHtmlOrHide(itemView.context.getString(R.string.opml_produced_by, feed.author))
        } else {
          mSubtitle.visibility = View.GONE
        }
        mDescription.safeSetTextHtmlOrHide(feed.description)

        val context = itemView.context
        val requestBuilder = ImageHelper.newRequestBuilder(context)
        requestBuilder.intoThumbnailView(albumArt)
        requestBuilder.from(feed.imageUrl)
        requestBuilder.send()
      }

      private fun postPlayEvent() {
        EventBus.getDefault().post(AlbumArtHolder(podcast.id, albumArt))
      }
    }
  }

  /**
   * Always returns the same callback instance that loader 1 is started with.
   */
  fun getPodcastsCallback(): LoaderManager.LoaderCallbacks<List<Podcast>> {
    return podcastsCallback
  }

  companion object {
    /**
     * The intent key for the folder id, shared by start() and onCreate.
     */
    const val EXTRA_STATION_ID = "folder_id"

    @JvmStatic
    fun start(context: Context, folderId: Long) {
      val intent = Intent(context, StationFolderCollectionActivity::class.java)
      intent.putExtra(EXTRA_STATION_ID, folderId)
      context.startActivity(intent)
    }
  }


}
