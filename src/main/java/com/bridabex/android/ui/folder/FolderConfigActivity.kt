/*
 * Provides the screen for creating or editing a custom folder's settings: name, display type, sort
 * order, duration range, selected shows, filter switches and assistant switches. onCreate reads
 * the folder from the launching intent's "FOLDER" bundle and bindFolder copies it into the
 * widgets. After that, every widget listener funnels into updateFolder, which copies the widgets
 * back into mFolder via applyChanges and passes it to FolderModel.upsertFolder. Name edits are
 * debounced through a one-second Timer. A new folder starts with id -1; once a folders-URI change
 * reports a row, the content observer takes its id from the URI and restarts the loader, which
 * refreshes mFolder.
 */
package com.bridabex.android.ui.folder

import android.app.Activity
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.material.textfield.TextInputLayout
import com.bridabex.android.R
import com.bridabex.android.analytics.AnalyticsHelper
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.helper.AppPrefHelper
import com.bridabex.android.helper.disableView
import com.bridabex.android.helper.enableView
import com.bridabex.android.helper.tintMenuIcons
import com.bridabex.android.model.FolderModel
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.`object`.CustomFolder
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.model.toBundle
import com.bridabex.android.ui.abstracts.activity.BridaBexActivity
import com.bridabex.android.ui.eventbus.Event
import com.bridabex.android.ui.folder.customize.SelectedShowsAdapter
import com.bridabex.android.ui.folder.customize.search.PodcastSearchDialog
import com.bridabex.android.util.SchedulerTransformers
import io.apptik.widget.MultiSlider
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.functions.Action1

/**
 * Registers itself as the listener for the text field, radio groups, switches and slider, so one
 * class handles every edit; the overloads of onCheckedChanged are told apart by parameter type.
 */
class FolderConfigActivity : BridaBexActivity(),
    PodcastSearchDialog.SelectionCompleteListener,
    TextWatcher,
    RadioGroup.OnCheckedChangeListener,
    CompoundButton.OnCheckedChangeListener,
    MultiSlider.OnThumbValueChangeListener {

    @BindView(R.id.activity_edit_folder_config_toolbar)
    lateinit var mToolbar: Toolbar

    @BindView(R.id.activity_edit_folder_config_folder_name)
    lateinit var mFolderName: TextInputLayout

    @BindView(R.id.podcasts_recycler)
    lateinit var mPodcastsRecycler: RecyclerView

    @BindView(R.id.folder_configuration_assistant_container)
    lateinit var mAssistantContainer: ViewGroup

    @BindView(R.id.folder_configuration_display_type_container)
    lateinit var mDisplayTypeContainer: ViewGroup

    @BindView(R.id.folder_configuration_filters_container)
    lateinit var mFiltersContainer: ViewGroup

    @BindView(R.id.folder_configuration_podcasts_container)
    lateinit var mPodcastsContainer: ViewGroup

    @BindView(R.id.folder_configuration_duration_range_container)
    lateinit var mDurationRangeContainer: ViewGroup

    @BindView(R.id.folder_configuration_duration_label)
    lateinit var mDurationLabel: TextView

    @BindView(R.id.folder_configuration_duration_range)
    lateinit var mDurationRange: MultiSlider

    @BindView(R.id.folder_configuration_sort_by_container)
    lateinit var mSortByContainer: ViewGroup

    @BindView(R.id.folder_configuration_activity_name_text_container)
    lateinit var mNameTextContainer: ViewGroup

    //Sort by
    @BindView(R.id.folder_configuration_sort_by)
    lateinit var mSortBy: RadioGroup

    //Display type
    @BindView(R.id.folder_configuration_display_type)
    lateinit var mDisplayType: RadioGroup

    //Assistant buttons
    @BindView(R.id.activity_edit_folder_config_auto_download_sw)
    lateinit var mAutoDownload: SwitchCompat

    @BindView(R.id.activity_edit_folder_config_auto_queue_sw)
    lateinit var mAutoQueue: SwitchCompat

    @BindView(R.id.activity_edit_folder_config_always_keep_sw)
    lateinit var mAlwaysKeep: SwitchCompat

    @BindView(R.id.activity_edit_folder_config_notify_sw)
    lateinit var mNotify: SwitchCompat

    //Filters
    @BindView(R.id.activity_edit_folder_config_offline_only_sw)
    lateinit var mOfflineOnly: SwitchCompat

    @BindView(R.id.activity_edit_folder_config_unheard_only_sw)
    lateinit var mUnheardOnly: SwitchCompat

    @BindView(R.id.activity_edit_folder_config_partial_only_sw)
    lateinit var mPartialOnly: SwitchCompat

    @BindView(R.id.activity_edit_folder_config_heard_only_sw)
    lateinit var mHeardOnly: SwitchCompat

    private lateinit var mAdapter: SelectedShowsAdapter

    /**
     * Working copy that every edit is written into. It is replaced whole when the loader delivers
     * a fresh row.
     */
    private lateinit var mFolder: CustomFolder
    /**
     * -1 marks a folder that has no stored id yet. It is set from the intent, or later from the
     * observed URI.
     */
    private var mFolderId: Long = -1

    private var timer: Timer? = null
    /**
     * Latest pending debounce task, kept so onDestroy can run it immediately instead of losing the
     * edit.
     */
    private var saveTask: TimerTask? = null

    private lateinit var mFolderModel: FolderModel
    private lateinit var mPodcastModel: PodcastModel
    private lateinit var mAppPrefHelper: AppPrefHelper

    /**
     * True only while a new folder has never received a non-empty name. While it is set,
     * updateFolder neither writes widgets into mFolder nor shows the name error.
     */
    private var mNoChange = true
    /**
     * Stays false until onResume, so listener callbacks fired by bindFolder's check and setChecked
     * calls during onCreate return early and do not save.
     */
    private var mUiInitialized = false

    /**
     * Loads the folder row for mFolderId under loader id 0 (see restartFolderLoaders).
     */
    private val mFolderLoaderCallbacks = object : LoaderManager.LoaderCallbacks<CustomFolder> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<CustomFolder> {
            return FolderModel.FolderLoader(this@FolderConfigActivity, mFolderId)
        }

        // The current widget values are laid over the freshly loaded row, so edits made before the
        // load finished are kept. A null result leaves mFolder untouched.
        override fun onLoadFinished(loader: Loader<CustomFolder>, folder: CustomFolder?) {
            if (folder != null) {
                mFolder = folder
                applyChanges(mFolder)
            }
        }

        override fun onLoaderReset(loader: Loader<CustomFolder>) {}

    }

    private val mFoldersObserver = object : ContentObserver(Handler()) {
        // The single-argument form passes a null URI, which the other overload ignores.
        override fun onChange(selfChange: Boolean) {
            onChange(selfChange, null)
        }

        // Acts only while the folder is still unsaved. For example, a change on a URI ending in 42
        // sets mFolderId to 42. After that, further changes are ignored, so the id is adopted
        // once.
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            if (uri != null && mFolderId == -1L) {
                mFolderId = uri.lastPathSegment!!.toLong()
                // Rebuilds the menu so the delete action, hidden while the id is -1, can appear.
                invalidateOptionsMenu()
                restartFolderLoaders()
            }
        }
    }

    fun getLayoutResId(): Int {
        return R.layout.activity_edit_folder
    }

    /**
     * Setup needs the intent extra; without it the activity finishes immediately.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        ButterKnife.bind(this)
        mPodcastModel = PodcastModel.getInstance(this)
        mFolderModel = FolderModel.getInstance(this)
        mAppPrefHelper = AppPrefHelper.getInstance(this)

        val sourceIntent = intent
        if (sourceIntent != null && sourceIntent.extras?.containsKey("FOLDER") == true) {
            val folderBundle = intent.getBundleExtra("FOLDER")
            // The bundle is assumed to hold a CustomFolder; any other folder type makes this cast
            // throw.
            mFolder = FolderModel.fromBundle(folderBundle) as CustomFolder
            mFolderId = mFolder.id

            setSupportActionBar(mToolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            // type 7 is the show folder
            val toolbarText = if (mFolder.type == 7)
                R.string.activity_title_edit_show_folder
            else
                R.string.activity_title_edit_folder
            supportActionBar!!.setTitle(toolbarText)
            mFolderName.editText?.addTextChangedListener(this)

            mAdapter = SelectedShowsAdapter()
            mPodcastsRecycler.setLayoutManager(LinearLayoutManager(this))
            mPodcastsRecycler.setAdapter(mAdapter)

            mDisplayType.setOnCheckedChangeListener(this)
            mSortBy.setOnCheckedChangeListener(this)

            //Assistant
            mAutoDownload.setOnCheckedChangeListener(this)
            mAutoQueue.setOnCheckedChangeListener(this)
            mAlwaysKeep.setOnCheckedChangeListener(this)
            mNotify.setOnCheckedChangeListener(this)

            //Duration
            mDurationRange.setOnThumbValueChangeListener(this)

            //Filters
            mOfflineOnly.setOnCheckedChangeListener(this)
            mUnheardOnly.setOnCheckedChangeListener(this)
            mPartialOnly.setOnCheckedChangeListener(this)
            mHeardOnly.setOnCheckedChangeListener(this)

            // Only a new folder starts in the no-change state; an existing folder counts as
            // already named.
            mNoChange = mFolderId == -1L

            if(mFolderId == -1L) {
                mFolderName.requestFocus() // focus the name field of a new folder
            }

            // For a new folder, everything except the name stays disabled until a name is saved.
            enableGroups(!mNoChange)

            // Called after all listeners are attached. The callbacks it triggers are ignored
            // through mUiInitialized.
            bindFolder(mFolder)
        } else {
            finish()
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * Each keystroke cancels the previous timer and schedules a fresh one, so the save runs once,
     * one second after the last edit.
     */
    override fun afterTextChanged(s: Editable?) {

        if(timer != null)
            timer!!.cancel()

        timer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                // TimerTask runs on a background thread; views and the save must be touched on the
                // UI thread.
                runOnUiThread {
                    val newName = mFolderName.editText?.getText().toString()
                    // The first non-empty name ends the no-change state; it never returns to true.
                    if (mNoChange && newName.isNotEmpty())
                        mNoChange = false
                    updateFolder()
                }
            }
        }
        saveTask = task
        timer?.schedule(task, 1000)
    }

    /**
     * Back gives the same result as the home arrow.
     */
    override fun onBackPressed() {
        determineFinishResult()
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        updateFolder()
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        updateFolder()
    }

    /**
     * Reads both thumbs rather than the changed one, so the label always shows the full range.
     * Thumb 0 is the minimum and thumb 1 is the maximum.
     */
    override fun onValueChanged(slider: MultiSlider?, thumb: MultiSlider.Thumb?, thumbIndex: Int, value: Int) {
        if (slider != null) {
            val minValue = slider.getThumb(0).value
            val maxValue = slider.getThumb(1).value

            timber.log.Timber.d("Range changed, %d to %d", minValue, maxValue)
            setDurationLabel(minValue, maxValue)
            updateFolder()
        }
    }

    /**
     * Central save path for every widget change, show removal and show selection.
     */
    private fun updateFolder() {
        if (!mUiInitialized) return

        // A folder is valid only when its name field is non-empty.
        val validChanges: Boolean = validateChanges()

        if (mNoChange) {
            mFolderName.isErrorEnabled = false
        } else if (validChanges) {
            applyChanges(mFolder)
            mFolderName.isErrorEnabled = false
        } else {
            mFolderName.error = getString(R.string.error_no_folder_name)
            mFolderName.isErrorEnabled = true
        }

        // An existing folder whose name is cleared gets its other groups disabled but is still
        // saved. Its title is kept, because applyChanges skips an empty name.
        enableGroups(validChanges)
        val isNew = mFolderId == -1L
        // Saving is skipped in one case only: a new folder with an empty name. The first save of a
        // new folder leads to the observer assigning its id.
        if (mUiInitialized && !(isNew && !validChanges)) {
            mFolderModel.upsertFolder(mFolder)
                .compose(SchedulerTransformers.newThreadToMain<Boolean>())
                .subscribe(object : Action1<Boolean> {
                    override fun call(success: Boolean) {
                        if (success && isNew) {
                            AnalyticsHelper.get(this@FolderConfigActivity).eventTracker.sendEvent("add_smart_folder")
                        }
                        // Marks folders as changed in preferences once the upsert result arrives,
                        // whatever the success value.
                        mAppPrefHelper.foldersChanged = true
                    }
                })
        }
    }

    private fun validateChanges(): Boolean {
        val editText: EditText? = mFolderName.editText
        return editText!!.getText().length != 0
    }

    /**
     * Removal of a show from the list is saved at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onRemoveShowEvent(event: Event.RemoveShow) {
        mAdapter.removePodcast(event.podcastId)
        updateFolder()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onAddShowEvent(event: Event.AddShow) {
        // Passes the current selection so the dialog knows what is already chosen. The result
        // comes back through onSelectionComplete.
        PodcastSearchDialog.show(this, this, mAdapter.getSelectedPodcastIds())
    }

    /**
     * The delete action is also hidden while the folder has no id yet.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        MenuInflater(this).inflate(R.menu.menu_folder_config_activity, menu)
        menu.tintMenuIcons(this, R.color.adaptable_icon_tint)

        //Never show show folder delete
        menu.findItem(R.id.menuaction_folder_delete).isVisible =
            mFolderId != -1L && mFolder.type != 7
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Every handled item reports true; unknown items defer to the superclass.
        val result = true
        when (item!!.itemId) {
            R.id.menuaction_folder_delete -> {
                val builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
                builder.setMessage(R.string.dialog_delete_smart_folder)
                builder.setPositiveButton(R.string.delete) { _, _ ->
                    deleteAndClose()
                }
                builder.setNegativeButton(R.string.cancel, null)
                builder.show()
            }

            // Reset rebinds the widgets from mFolder. Its listener callbacks then fire
            // updateFolder, which saves the rebound values.
            R.id.menuaction_folder_reset -> bindFolder(mFolder);
            android.R.id.home -> determineFinishResult()
            else -> return super.onOptionsItemSelected(item)
        }
        return result
    }

    override fun onResume() {
        super.onResume()
        // From here on, listener callbacks save changes.
        mUiInitialized = true
    }

    /**
     * The observer is registered only while the activity is started. A folder inserted while it is
     * stopped does not set mFolderId.
     */
    override fun onStart() {
        super.onStart()
        contentResolver.registerContentObserver(DatabaseContract.FOLDERS_URI, true, mFoldersObserver)
    }

    override fun onStop() {
        super.onStop()
        contentResolver.unregisterContentObserver(mFoldersObserver)
    }

    override fun onDestroy() {
        timer?.cancel()
        timer = null
        // A name edit still inside its 1000 ms wait is saved now rather than dropped.
        if (saveTask?.cancel() == true) saveTask?.run()
        super.onDestroy()
    }

    /**
     * For a new folder (id -1), the name and display type are left as laid out, and only the rest
     * is bound.
     */
    private fun bindFolder(folder: CustomFolder) {
        if (folder.id > -1) {
            val editText: EditText? = mFolderName.editText
            editText!!.setText(folder.title)

            //Either episodes or shows
            val homeDisplayType = folder.homeDisplayType
            // Values 0 and 2 both show as episodes. Any other value shows as shows, so
            // applyChanges writes back 0 or 1.
            if (homeDisplayType == 0 || homeDisplayType == 2)
                mDisplayType.check(R.id.display_type_episodes)
            else
                mDisplayType.check(R.id.display_type_shows)
        }

        val selectedSlugsOrProgramIds = folder.programs

        // Show names are fetched off the main thread; the adapter is filled when they arrive.
        if (selectedSlugsOrProgramIds.size > 0) {
            mPodcastModel.getPodcastsByProgramId(selectedSlugsOrProgramIds)
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe(object : Action1<List<Podcast>> {
                    override fun call(podcasts: List<Podcast>) {
                        mAdapter.setPodcasts(podcasts)
                    }
                })
        }

        //Custom display order
        val sortType = folder.sortOrder
        // Values outside 0 to 2 clear the group. applyChanges then reads that as 0.
        when (sortType) {
            0 -> {
                mSortBy.check(R.id.sort_by_newest)
            }

            1 -> {
                mSortBy.check(R.id.sort_by_oldest)
            }

            2 -> {
                mSortBy.check(R.id.sort_by_default)
            }

            else -> {
                mSortBy.check(-1) //Clear check
            }
        }

        //Min/Max in steps of 15 minutes; 0 to 8 covers the whole range
        var minValue: Int
        var maxValue: Int
        // Both -1 and the explicit 0 to 7200 seconds mean the full range, and the slider shows 0
        // to 8.
        if ((folder.minDuration == -1 && folder.maxDuration == -1)
            || (folder.minDuration == 0 && folder.maxDuration == 7200)) {
            minValue = 0
            maxValue = 8
        } else {
            // Seconds to 15-minute steps with integer division. For example, 1800 gives 2 and 2000
            // also gives 2.
            minValue = folder.minDuration / 15 / 60
            maxValue = folder.maxDuration / 15 / 60
        }

        mDurationRange.getThumb(0).setValue(minValue)
        mDurationRange.getThumb(1).setValue(maxValue)
        setDurationLabel(minValue, maxValue)

        //Assistant
        mOfflineOnly.setChecked(folder.offlineOnly)
        mUnheardOnly.setChecked(folder.unheardOnly)
        mPartialOnly.setChecked(folder.partialOnly)
        mHeardOnly.setChecked(folder.heardOnly)
        mAutoQueue.setChecked(folder.autoQueue)
        mAutoDownload.setChecked(folder.autoDownload)
        mAlwaysKeep.setChecked(folder.alwaysKeepEpisodes)
        mNotify.setChecked(folder.notifyNewEpisodes)
    }

    /**
     * Copies every widget into the given folder and returns it. An empty name leaves the old
     * title. Neither display button checked throws, so one must be checked before this runs.
     */
    private fun applyChanges(folder: CustomFolder): CustomFolder {
        //Name
        mFolderName.editText?.let {
            val newName = it.getText().toString()
            if (newName.length > 0)
                folder.title = newName
        }

        //Always new episodes
        val displayType = when (mDisplayType.getCheckedRadioButtonId()) {
            R.id.display_type_episodes -> 0
            R.id.display_type_shows -> 1
            else -> {
                throw Exception();
            }
        }
        folder.homeDisplayType = displayType
        //Shows
        folder.programs = mAdapter.getSelectedShowIds()
        //Sort by
        val sortId = mSortBy.getCheckedRadioButtonId()
        // Unchecked sort maps to 0, the same as newest.
        val sortBy = when (sortId) {
            R.id.sort_by_newest -> 0
            R.id.sort_by_oldest -> 1
            R.id.sort_by_default -> 2
            else -> 0
        }

        folder.sortOrder = sortBy
        //Filters
        folder.offlineOnly = mOfflineOnly.isChecked()
        folder.unheardOnly = mUnheardOnly.isChecked()
        folder.partialOnly = mPartialOnly.isChecked()
        folder.heardOnly = mHeardOnly.isChecked()
        //Assistant
        folder.autoQueue = mAutoQueue.isChecked()
        folder.autoDownload = mAutoDownload.isChecked()
        folder.alwaysKeepEpisodes = mAlwaysKeep.isChecked()
        folder.notifyNewEpisodes = mNotify.isChecked()
        //Duration, the full range is stored as -1
        val minValue = mDurationRange.getThumb(0).value
        val maxValue = mDurationRange.getThumb(1).value
        // Slider steps back to seconds. For example, 2 and 6 store 1800 and 5400, while 0 and 8
        // store -1 and -1.
        if (minValue == 0 && maxValue == 8) {
            folder.minDuration = -1
            folder.maxDuration = -1
        } else {
            folder.minDuration = minValue * 15 * 60
            folder.maxDuration = maxValue * 15 * 60
        }

        return folder
    }

    /**
     * Type 7 ignores the flag: the name stays disabled and its groups stay hidden. Assistant,
     * filter and duration keep whatever state the layout gave them.
     */
    private fun enableGroups(enable: Boolean) {
        if (mFolder.type == 7) {
            //Show folder: name is disabled, the other groups are hidden
            disableView(mNameTextContainer)
            mPodcastsContainer.setVisibility(ViewGroup.GONE)
            mDisplayTypeContainer.setVisibility(ViewGroup.GONE)
            mSortByContainer.setVisibility(ViewGroup.GONE)
        } else if (enable) {
            enableView(mNameTextContainer)
            enableView(mPodcastsContainer)
            enableView(mDisplayTypeContainer)
            enableView(mAssistantContainer)
            enableView(mFiltersContainer)
            enableView(mDurationRangeContainer)
            enableView(mSortByContainer)
        } else {
            enableView(mNameTextContainer)
            disableView(mAssistantContainer)
            disableView(mFiltersContainer)
            disableView(mPodcastsContainer)
            disableView(mDisplayTypeContainer)
            disableView(mDurationRangeContainer)
            disableView(mSortByContainer)
        }
    }

    private fun setDurationLabel(minValue: Int, maxValue: Int) {
        val minDurationLabel: String
        val maxDurationLabel: String

        // The full range reads as 0 minutes to 2+ hours, whether given as -1 or as steps 0 to 8.
        if((minValue == -1 && maxValue == -1) || (minValue == 0 && maxValue == 8)) {
            minDurationLabel = getString(R.string.duration_value_min, "0")
            maxDurationLabel = getString(R.string.duration_value_hour, "2+")
        } else {
            minDurationLabel = getDurationString(minValue)
            maxDurationLabel = getDurationString(maxValue)
        }

        mDurationLabel.setText(getString(R.string.duration_value_template, minDurationLabel, maxDurationLabel))
    }

    /**
     * Converts a 15-minute step to text. For example, 2 gives 1800 s, shown as "30" minutes. 4
     * gives exactly one hour. 5 gives 4500 s, split into hour "1" and minute "15".
     */
    private fun getDurationString(value: Int): String {
        val minValue = value * 15 * 60
        return if(minValue < 60 * 60)
            getString(R.string.duration_value_min, (minValue / 60).toString())
        else if(minValue == 60 * 60)
            getString(R.string.duration_value_hour, "1")
        else
            getString(R.string.duration_value_hour_min, (minValue / 3600).toString(), ((minValue % 3600)/60).toString())
    }

    override fun onSelectionComplete(selectedShows: MutableList<Long>) {
        timber.log.Timber.d("Number of selected shows " + selectedShows.size)
        // An empty selection changes nothing, and the adapter keeps its current shows.
        if (!selectedShows.isEmpty()) {
            // Each cursor row becomes a Podcast until moveToNext fails, and the cursor is closed
            // by use. A null cursor yields an empty list.
            mPodcastModel.getPodcastsByIds(selectedShows, false)
                .map { c -> c?.use { generateSequence { if (it.moveToNext()) Podcast.fromCursor(it) else null }.toList() } ?: emptyList() }
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe(object : Action1<List<Podcast>> {
                    override fun call(podcasts: List<Podcast>) {
                        mAdapter.setPodcasts(podcasts)
                        // The save runs after the adapter holds the new shows, so applyChanges
                        // reads the updated ids.
                        updateFolder()
                    }
                })
        }
    }

    /**
     * Restarting rather than initialising forces a new load for the id just adopted from the
     * observer.
     */
    private fun restartFolderLoaders() {
        supportLoaderManager
            .restartLoader(
                0, null, mFolderLoaderCallbacks)
    }

    /**
     * A folder that never got an id reports cancelled; one with an id reports OK.
     */
    private fun determineFinishResult() {
        val result = Intent()
        if (mFolderId == -1L) {
            setResult(Activity.RESULT_CANCELED, result)
        } else {
            setResult(Activity.RESULT_OK, result)
        }
        finish()
    }

    /**
     * The delete runs in the background, and the activity finishes without waiting for its
     * outcome.
     */
    private fun deleteAndClose() {
        mFolderModel.deleteFolder(mFolderId)
            .compose(SchedulerTransformers.newThreadToMain<Boolean>())
            .subscribe(Action1<Boolean> { })
        val result = Intent()
        // The folder is sent back in the same "FOLDER" bundle form used to start this screen.
        result.putExtra("FOLDER", mFolder.toBundle())
        // -2 reports the deleted folder to the caller
        setResult(-2, result)
        finish()
    }

    companion object {

        /**
         * Starts the screen with a fresh folder from CustomFolder.newFolder() under request code
         * 1029, the same code used when editing.
         */
        fun startForNewFolder(activity: Activity) {
            val addItIntent = Intent(activity, FolderConfigActivity::class.java)
            addItIntent.putExtra("FOLDER", CustomFolder.newFolder().toBundle())
            activity.startActivityForResult(addItIntent, 1029, null)
        }

        /**
         * Edits an existing folder; the caller receives OK, cancelled or -2 under request code
         * 1029.
         */
        fun startForFolder(activity: Activity, folder: CustomFolder) {
            val addItIntent = Intent(activity, FolderConfigActivity::class.java)
            addItIntent.putExtra("FOLDER", folder.toBundle())
            activity.startActivityForResult(addItIntent, 1029, null)
        }
    }
}
