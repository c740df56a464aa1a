/*
 * Wraps one private SharedPreferences file as typed Kotlin properties and small setter methods, so
 * the rest of the app reads and writes launch data, timestamps, onboarding flags and cached
 * featured data without handling key strings. Every property getter reads straight from the
 * preferences with a fixed default, and every write opens an editor and calls apply, which changes
 * the in-memory value at once and writes to disk in the background. A helper keeps no state beyond
 * its context and preferences reference. getInstance builds a new one on each call, but all of
 * them share the same file, so a write through one is seen by the others. Two values, downloaded
 * episode ids and digest ids, are kept as string sets and converted on the way in and out.
 */
package com.bridabex.android.helper

import android.content.Context
import android.content.SharedPreferences
import com.bridabex.android.R
import java.util.ArrayList
import java.util.HashSet

/**
 * Construction goes only through getInstance, which passes in the application context. mContext is
 * then used for two things: opening the preferences file and reading the default playback speed
 * resource.
 */
class AppPrefHelper private constructor(
    private val mContext: Context
) {

    /**
     * Resolved once here through the prefs getter declared near the end of the class. This works
     * despite the order of declarations because prefs has no backing field and only reads
     * mContext, which the primary constructor has already set. Every property below reads and
     * writes through this reference.
     */
    private val mPrefs: SharedPreferences = prefs

    /**
     * Returns -1 until the first write, so a caller can tell "never checked" apart from any real
     * timestamp.
     */
    var lastAutomationCheck: Long
        get() = mPrefs.getLong(PREFS_KEY_LAST_TIME_DOWNLOAD_CHECK, -1)
        set(lastCheck) = mPrefs.edit().putLong(PREFS_KEY_LAST_TIME_DOWNLOAD_CHECK, lastCheck).apply()

    /**
     * Read-only here. The only writer in this class is setLastFeedCleanTime, which stores the
     * current time; before that it reads 0.
     */
    val lastFeedCleanTime: Long
        get() = mPrefs.getLong(PREFS_KEY_LAST_CLEAN_FEEDS, 0)

    /**
     * Starts at 0. iterateLaunchCount raises it by one at a time, for example from 4 to 5.
     */
    var launchCount: Int
        get() = mPrefs.getInt(PREFS_KEY_LAUNCH_COUNT, 0)
        set(count) = mPrefs.edit().putInt(PREFS_KEY_LAUNCH_COUNT, count).apply()

    /**
     * This flag and the next two can only be turned on by this class: the matching setPromptedFor
     * methods write true, and nothing here writes false for these keys.
     */
    val promptedForAddToPlaylist: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_PROMPT_FOR_ADD_TO_PLAYLIST, false)

    val promptedForEpisodeFinish: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_PROMPT_FOR_EPISODE_FINISH, false)

    val promptedForBgSync: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_PROMPT_FOR_BACKGROUND_SYNCHRONOUS_REQUEST, false)

    /**
     * Same one-way pattern: only setRemoteConfigSyncedOnce writes it, and it always writes true.
     */
    val remoteConfigSyncedOnce: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_REMOTE_CONFIG_SYNCED_ONCE, false)

    /**
     * Unlike the prompted flags, setPrefFtsTableCreated takes a value, so this flag can be set
     * back to false.
     */
    val ftsTableCreated: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_FTS_TABLE_CREATED, false)

    /**
     * Defaults to 0, while several other timestamps here default to -1, so check which convention
     * a key uses before comparing against it.
     */
    var lastFeedPromptDisplayTime: Long
        get() = mPrefs.getLong(PREFS_KEY_LAST_FEED_PROMPT_DISPLAY_TIME, 0)
        set(value) = mPrefs.edit().putLong(PREFS_KEY_LAST_FEED_PROMPT_DISPLAY_TIME, value).apply()

    // Stored under the onboarding-done key
    val isOnboardingDone: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_ONBOARDING_DONE, false)

    /**
     * -1 until written. The getter only returns what was last stored; it never reads the running
     * device's level itself.
     */
    var deviceSdkLevel: Int
        get() = mPrefs.getInt(PREFS_KEY_DEVICE_SDK_LEVEL, -1)
        set(value) = mPrefs.edit().putInt(PREFS_KEY_DEVICE_SDK_LEVEL, value).apply()

    /**
     * -1 stands for no station stored, and bingePodcastId below uses the same convention.
     */
    var activeStationId: Long
        get() = mPrefs.getLong(PREFS_KEY_ACTIVE_STATION_ID, -1)
        set(value) = mPrefs.edit().putLong(PREFS_KEY_ACTIVE_STATION_ID, value).apply()

    var bingePodcastId: Long
        get() = mPrefs.getLong(PREFS_KEY_BINGE_PODCAST_ID, -1)
        set(value) = mPrefs.edit().putLong(PREFS_KEY_BINGE_PODCAST_ID, value).apply()

    /**
     * Passing null to the setter is equivalent to removing the key, after which the getter returns
     * null again. The etag, last-update time and data are separate keys written by separate apply
     * calls, so nothing here keeps the three in step.
     */
    var featuredEtag: String?
        get() = mPrefs.getString(PREFS_KEY_FEATURED_ETAG, null)
        set(value) = mPrefs.edit().putString(PREFS_KEY_FEATURED_ETAG, value).apply()

    var featuredLastUpdate: Long
        get() = mPrefs.getLong(PREFS_KEY_FEATURED_LAST_UPDATE, -1)
        set(value) = mPrefs.edit().putLong(PREFS_KEY_FEATURED_LAST_UPDATE, value).apply()

    var featuredData: String?
        get() = mPrefs.getString(PREFS_KEY_FEATURED_DATA, null)
        set(value) = mPrefs.edit().putString(PREFS_KEY_FEATURED_DATA, value).apply()

    /**
     * -1 until the first write.
     */
    var lastFullSync: Long
        get() = mPrefs.getLong(PREFS_KEY_LAST_PERIODIC_SYNC, -1)
        set(value) = mPrefs.edit().putLong(PREFS_KEY_LAST_PERIODIC_SYNC, value).apply()

    var lastLaunchTime: Long
        get() = mPrefs.getLong(PREFS_KEY_LAST_LAUNCH_TIME, -1)
        set(value) = mPrefs.edit().putLong(PREFS_KEY_LAST_LAUNCH_TIME, value).apply()

    var sleepTimerActive: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_SLEEP_TIMER, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_SLEEP_TIMER, value).apply()

    var skipSilenceValue: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_SKIP_SILENCE, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_SKIP_SILENCE, value).apply()

    /**
     * -1 until written. A stored value is only what a caller last put here.
     */
    var versionCode: Int
        get() = mPrefs.getInt(PREFS_KEY_VERSION_CODE, -1)
        set(value) = mPrefs.edit().putInt(PREFS_KEY_VERSION_CODE, value).apply()

    /**
     * Returns the set held by SharedPreferences itself, or an empty set when the key is absent.
     * Values are episode ids in decimal string form, and callers that change the set must copy it
     * first.
     */
    val downloadedEpisodeIds: MutableSet<String>?
        get() = mPrefs.getStringSet(PREFS_KEY_DOWNLOAD_EPISODE_IDS, HashSet(0))

    /**
     * Reads the current set, copies it, adds the id as a string and writes the whole set back.
     * Because it is a set, adding an id that is already present changes nothing: stored {"5"} plus
     * 7 gives {"5","7"}, while adding 5 again leaves {"5"}.
     */
    fun addDownloadedEpisodeIds(episodeId: Long) {
        // Copy, since the set returned by SharedPreferences must not be modified in place
        val ids = downloadedEpisodeIds?.let { HashSet(it) }
        ids?.add(episodeId.toString())

        // putStringSet replaces the stored set in one write. Only clearDownloadedEpisodesIds
        // empties it in this class.
        mPrefs.edit().putStringSet(PREFS_KEY_DOWNLOAD_EPISODE_IDS, ids).apply()
    }

    // List<Long>
    var digestIds: List<Long>
        get() {
            // Stored as strings because SharedPreferences has no set-of-longs type.
            val ids = mPrefs.getStringSet(PREFS_KEY_DIGEST_GENERATED, null)
            // A missing key and an empty stored set both come back as a fresh empty list, so
            // callers never see null.
            if (ids == null || ids.isEmpty()) {
                return ArrayList<Long>(0)
            }

            val digests = ArrayList<Long>(ids.size)
            // Each string goes through parseLong, which throws NumberFormatException for anything
            // that is not a decimal long. The list follows the set's iteration order, not the
            // order in which the ids were written.
            ids.mapTo(digests) { java.lang.Long.parseLong(it) }

            return digests
        }
        set(ids) {
            val storageSet = HashSet<String>()
            // An empty list removes the key instead of storing an empty set. The getter maps a
            // missing key back to an empty list, so both cases read the same.
            if (ids.isEmpty()) {
                mPrefs.edit().remove(PREFS_KEY_DIGEST_GENERATED).apply()
                return
            }

            // Converting to a set drops duplicates: writing [3, 3, 9] stores {"3","9"} and reads
            // back as two ids.
            for (i in ids.indices) {
                storageSet.add(ids[i].toString())
            }

            mPrefs.edit().putStringSet(PREFS_KEY_DIGEST_GENERATED, storageSet).apply()
        }

    /**
     * 0 until written.
     */
    var inboxLastOpened: Long
        get() = mPrefs.getLong(PREFS_KEY_INBOX_LAST_OPENED, 0)
        set(value) = mPrefs.edit().putLong(PREFS_KEY_INBOX_LAST_OPENED, value).apply()

    /**
     * 0 when nothing has been stored.
     */
    var playbackSource: Int
        get() = mPrefs.getInt(PREFS_KEY_PLAYBACK_LAST_SOURCE, 0)
        set(value) = mPrefs.edit().putInt(PREFS_KEY_PLAYBACK_LAST_SOURCE, value).apply()

    val isWelcomeMessageDismissed: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_WELCOME_MESSAGE_DISMISSED, false)

    var lastCheckedNewEps: Long
        get() = mPrefs.getLong(PREFS_KEY_LAST_CHECKED_NEW_EPISODES, 0)
        set(value) = mPrefs.edit().putLong(PREFS_KEY_LAST_CHECKED_NEW_EPISODES, value).apply()

    /**
     * The default comes from a string resource and is parsed with toFloat on every read that finds
     * the key missing. A resource value that is not a number would make the getter throw
     * NumberFormatException. Once a speed has been stored, the resource is no longer consulted.
     */
    var playbackSpeed: Float
        get() = mPrefs.getFloat(
            PREFS_KEY_PLAYBACK_SPEED,
            mContext.getString(R.string.setting_default_playback_speed).toFloat()
        )
        set(value) = mPrefs.edit().putFloat(PREFS_KEY_PLAYBACK_SPEED, value).apply()

    var showWhatsNew: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_SHOW_WHATS_NEW, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_SHOW_WHATS_NEW, value).apply()

    var promptedForFirstFollow: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_PROMPT_FOR_FIRST_FOLLOW, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_PROMPT_FOR_FIRST_FOLLOW, value).apply()

    var promptedForFirstHearmark: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_PROMPT_FOR_FIRST_HEARMARK, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_PROMPT_FOR_FIRST_HEARMARK, value).apply()

    var isOnboardingQueueReorderDismissed: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_ONBOARDING_QUEUE_REORDER, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_ONBOARDING_QUEUE_REORDER, value).apply()

    var isOnboardingQueueAddDismissed: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_ONBOARDING_QUEUE_ADD, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_ONBOARDING_QUEUE_ADD, value).apply()

    var isOnboardingFollowDismissed: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_ONBOARDING_FOLLOW, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_ONBOARDING_FOLLOW, value).apply()

    var isOnboardingQueueAddedDismissed: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_ONBOARDING_QUEUE_ADDED, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_ONBOARDING_QUEUE_ADDED, value).apply()

    var isOnboardingFollowSuccessDismissed: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_ONBOARDING_FOLLOW_SUCCESS, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_ONBOARDING_FOLLOW_SUCCESS, value).apply()

    var isOnboardingDashboardQueueDismissed: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_ONBOARDING_DASHBOARD_QUEUE_DISMISSED, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_ONBOARDING_DASHBOARD_QUEUE_DISMISSED, value).apply()

    /**
     * Has no property setter. It is written through setOnboardingDashboardSuccessDismissed, which
     * takes the value to store.
     */
    val isOnboardingDashboardSucessDismissed: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_ONBOARDING_DASHBOARD_SUCCESS, false)

    var isOnboardingDashboardEpisodeDismissed: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_ONBOARDING_DASHBOARD_EPISODE, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_ONBOARDING_DASHBOARD_EPISODE, value).apply()

    /**
     * Has no property setter. It is written through setOnboardingDashboardHearmarkDismissed, which
     * takes the value to store.
     */
    val isOnboardingDashboardHearmarksDismissed: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_ONBOARDING_DASHBOARD_HEARMARKS, false)

    var isOnboardingDashboardDismissed: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_ONBOARDING_DASHBOARD, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_ONBOARDING_DASHBOARD, value).apply()

    var isOnboardingExplorePlaybackDismissed: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_ONBOARDING_EXPLORE_PLAYBACK, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_ONBOARDING_EXPLORE_PLAYBACK, value).apply()

    var isOnboardingExploreDiscoverDismissed: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_ONBOARDING_DISCOVER, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_ONBOARDING_DISCOVER, value).apply()

    var isOnboardingExploreImportDismissed: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_ONBOARDING_IMPORT, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_ONBOARDING_IMPORT, value).apply()

    var isOnboardingHomeWelcomeDismissed: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_ONBOARDING_HOME_WELCOME, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_ONBOARDING_HOME_WELCOME, value).apply()

    var isDeferredInstall: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_DEFERRED_INSTALL, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_DEFERRED_INSTALL, value).apply()

    /**
     * -1 until the first write.
     */
    var lastAdPlayedTimestamp: Long
        get() = mPrefs.getLong(PREFS_KEY_LAST_AD_PLAYED_TIMESTAMP, -1)
        set(value) = mPrefs.edit().putLong(PREFS_KEY_LAST_AD_PLAYED_TIMESTAMP, value).apply()

    /**
     * resetOnboardingTips sets this back to false along with the tip dismissal flags.
     */
    var isOnboardingTipsDisabled: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_ONBOARDING_DISABLE_TIPS, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_ONBOARDING_DISABLE_TIPS, value).apply()

    var darkModeActivated: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_DARK_MODE, false)
        set(activated) = mPrefs.edit().putBoolean(PREFS_KEY_DARK_MODE, activated).apply()

    var campaignIntroDismissed: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_CAMPAIGN_INTRO_DISMISSED, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_CAMPAIGN_INTRO_DISMISSED, value).apply()

    var campaignScoreDismissed: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_CAMPAIGN_SCORE_DISMISSED, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_CAMPAIGN_SCORE_DISMISSED, value).apply()

    var hasOfferedSnooze: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_OFFERED_SNOOZE, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_OFFERED_SNOOZE, value).apply()

    var mixtapeSyncEnabled: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_MIXTAPE_SYNC_ENABLED, false)
        set(enabled) = mPrefs.edit().putBoolean(PREFS_KEY_MIXTAPE_SYNC_ENABLED, enabled).apply()

    var customizeHomeCardDismissed: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_CUSTOMIZE_HOME_CARD_DISMISSED, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_CUSTOMIZE_HOME_CARD_DISMISSED, value).apply()

    var foldersChanged: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_FOLDER_CHANGED, false)
        set(value) = mPrefs.edit().putBoolean(PREFS_KEY_FOLDER_CHANGED, value).apply()

    /**
     * Read-only, and this class never writes its key, so without a stored value it reads 0.
     */
    val forceOnboarding: Int
        get() = mPrefs.getInt(DEBUG_FORCE_ONBOARDING, 0)

    var isOPMLCardDismissed: Boolean
        get() = mPrefs.getBoolean(PREFS_KEY_IS_OPML_DISMISSED, false)
        set(dismissed) = mPrefs.edit().putBoolean(PREFS_KEY_IS_OPML_DISMISSED, dismissed).apply()

    /**
     * 0 when nothing has been stored.
     */
    var playbackUIEntryPoint: Int
        get() = mPrefs.getInt(PREFS_KEY_PLAYBACK_LAST_UI_ENTRY_POINT, 0)
        set(entryPoint) = mPrefs.edit().putInt(PREFS_KEY_PLAYBACK_LAST_UI_ENTRY_POINT, entryPoint).apply()

    /**
     * One-way: it writes true, and no method here writes false back for this key.
     */
    fun setPromptedForAddToPlaylist() {
        mPrefs.edit().putBoolean(PREFS_KEY_PROMPT_FOR_ADD_TO_PLAYLIST, true).apply()
    }

    fun setPromptedForBgSync() {
        mPrefs.edit().putBoolean(PREFS_KEY_PROMPT_FOR_BACKGROUND_SYNCHRONOUS_REQUEST, true).apply()
    }

    fun setPromptedForEpisodeFinish() {
        mPrefs.edit().putBoolean(PREFS_KEY_PROMPT_FOR_EPISODE_FINISH, true).apply()
    }

    fun setPromptedForFirstHearmark() {
        mPrefs.edit().putBoolean(PREFS_KEY_PROMPT_FOR_FIRST_HEARMARK, true).apply()
    }

    fun setWelcomeMessageDismissed() {
        mPrefs.edit().putBoolean(PREFS_KEY_WELCOME_MESSAGE_DISMISSED, true).apply()
    }

    /**
     * Once written, isOnboardingDone stays true. resetOnboardingTips does not clear it.
     */
    fun setOnboardingDone() {
        mPrefs.edit().putBoolean(PREFS_KEY_ONBOARDING_DONE, true).apply()
    }

    fun setOnboardingDashboardHearmarkDismissed(dismissed: Boolean) {
        mPrefs.edit().putBoolean(PREFS_KEY_ONBOARDING_DASHBOARD_HEARMARKS, dismissed).apply()
    }

    fun setOnboardingDashboardSuccessDismissed(dismissed: Boolean) {
        mPrefs.edit().putBoolean(PREFS_KEY_ONBOARDING_DASHBOARD_SUCCESS, dismissed).apply()
    }

    /**
     * Takes the value, so it can record both creation and a later reset of the table flag.
     */
    fun setPrefFtsTableCreated(created: Boolean) {
        mPrefs.edit().putBoolean(PREFS_KEY_FTS_TABLE_CREATED, created).apply()
    }

    fun setRemoteConfigSyncedOnce() {
        mPrefs.edit().putBoolean(PREFS_KEY_REMOTE_CONFIG_SYNCED_ONCE, true).apply()
    }

    /**
     * Sets each tip dismissal flag back to false and re-enables tips. Each assignment goes through
     * its own setter and its own apply call. It leaves isOnboardingDone, the prompted-for flags,
     * the campaign flags and the card flags unchanged.
     */
    fun resetOnboardingTips() {
        isOnboardingDashboardDismissed = false
        isOnboardingDashboardEpisodeDismissed = false
        isOnboardingDashboardQueueDismissed = false
        setOnboardingDashboardSuccessDismissed(false)
        isOnboardingExploreDiscoverDismissed = false
        isOnboardingExploreImportDismissed = false
        isOnboardingExplorePlaybackDismissed = false
        isOnboardingFollowDismissed = false
        isOnboardingFollowSuccessDismissed = false
        isOnboardingHomeWelcomeDismissed = false
        isOnboardingQueueAddDismissed = false
        isOnboardingQueueReorderDismissed = false
        setOnboardingDashboardHearmarkDismissed(false)
        isOnboardingQueueAddedDismissed = false
        setOnboardingDashboardHearmarkDismissed(false)
        isOnboardingTipsDisabled = false
    }

    /**
     * Read-only: this class never writes the key, and it reads false when the key is absent.
     */
    fun areSuperSecretsEnabled(): Boolean {
        return mPrefs.getBoolean(PREFS_KEY_SUPER_SECRETS_ENABLED, false)
    }

    /**
     * Removing the key makes downloadedEpisodeIds fall back to its empty default.
     */
    fun clearDownloadedEpisodesIds() {
        mPrefs.edit().remove(PREFS_KEY_DOWNLOAD_EPISODE_IDS).apply()
    }

    /**
     * Stores wall-clock milliseconds from System.currentTimeMillis, so the value shifts if the
     * device clock is changed.
     */
    fun setLastFeedCleanTime() {
        mPrefs.edit().putLong(PREFS_KEY_LAST_CLEAN_FEEDS, System.currentTimeMillis()).apply()
    }

    /**
     * launchCount++ reads through the getter and then writes through the setter, turning 4 into 5.
     * The launch time is then stored in a second, separate edit.
     */
    fun iterateLaunchCount() {
        launchCount++
        lastLaunchTime = System.currentTimeMillis()
    }

    /**
     * Looks up the file on each access. The only reader is the constructor, which keeps the result
     * in mPrefs.
     */
    private val prefs: SharedPreferences
        get() = getPreferences(mContext)

    /**
     * The constant values are the key strings stored on disk. Changing a value leaves old data
     * under the old key, and the property then reads its default. Most keys are private; the
     * public ones let other code refer to the same key string.
     */
    companion object {
        private const val DEBUG_FORCE_ONBOARDING = "debug_force_onboarding"
        // Name of the single preferences file that every instance opens.
        private const val PREFS_NAME = "rp_prefs"
        private const val PREFS_KEY_ACTIVE_STATION_ID = "station_id"
        private const val PREFS_KEY_BINGE_PODCAST_ID = "binge_podcast_id"
        const val PREFS_KEY_CAMPAIGN_INTRO_DISMISSED = "campaign_intro_dismissed"
        const val PREFS_KEY_CAMPAIGN_SCORE_DISMISSED = "campaign_score_dismissed"
        private const val PREFS_KEY_CUSTOMIZE_HOME_CARD_DISMISSED = "customize_home_card_dismissed"
        private const val PREFS_KEY_DARK_MODE = "darkmode"
        private const val PREFS_KEY_DEFERRED_INSTALL = "deferred_install"
        private const val PREFS_KEY_DEVICE_SDK_LEVEL = "device_sdk_level"
        private const val PREFS_KEY_DIGEST_GENERATED = "digest_generated"
        private const val PREFS_KEY_DOWNLOAD_EPISODE_IDS = "download_episode_ids"
        private const val PREFS_KEY_FEATURED_DATA = "featured_data"
        private const val PREFS_KEY_FEATURED_ETAG = "featured_etag"
        private const val PREFS_KEY_FEATURED_LAST_UPDATE = "featured_last_update"
        const val PREFS_KEY_FOLDER_CHANGED = "folders_changed"
        private const val PREFS_KEY_FTS_TABLE_CREATED = "fts_table_created"
        private const val PREFS_KEY_INBOX_LAST_OPENED = "inbox_last_opened"
        private const val PREFS_KEY_IS_OPML_DISMISSED = "is_opml_dismissed"
        const val PREFS_KEY_LAST_AD_PLAYED_TIMESTAMP = "last_ad_played_timestampt"
        private const val PREFS_KEY_LAST_CHECKED_NEW_EPISODES = "last_checked_new_episodes"
        private const val PREFS_KEY_LAST_CLEAN_FEEDS = "last_clean_feeds"
        private const val PREFS_KEY_LAST_FEED_PROMPT_DISPLAY_TIME = "last_prompt_time"
        private const val PREFS_KEY_LAST_LAUNCH_TIME = "last_launch_time"
        private const val PREFS_KEY_LAST_PERIODIC_SYNC = "last_periodic_sync"
        private const val PREFS_KEY_LAST_TIME_DOWNLOAD_CHECK = "last_downloaded_check"
        private const val PREFS_KEY_LAUNCH_COUNT = "launch_count"
        private const val PREFS_KEY_MIXTAPE_SYNC_ENABLED = "mixtape_sync_enabled"
        private const val PREFS_KEY_ONBOARDING_DASHBOARD = "onboarding_dashboard_dismissed"
        private const val PREFS_KEY_ONBOARDING_DASHBOARD_EPISODE =
            "onboarding_dashboard_episode_dismissed"
        private const val PREFS_KEY_ONBOARDING_DASHBOARD_HEARMARKS =
            "onboarding_dashboard_hearmarks_dismissed"
        private const val PREFS_KEY_ONBOARDING_DASHBOARD_QUEUE_DISMISSED =
            "onboarding_dashboard_queue_dismissed"
        private const val PREFS_KEY_ONBOARDING_DASHBOARD_SUCCESS =
            "onboarding_dashboard_success_dismissed"
        private const val PREFS_KEY_ONBOARDING_DISABLE_TIPS = "onboarding_disable_dismissed"
        private const val PREFS_KEY_ONBOARDING_DISCOVER = "onboarding_explore_discover_dismissed"
        private const val PREFS_KEY_ONBOARDING_DONE = "onboarding_done"
        private const val PREFS_KEY_ONBOARDING_EXPLORE_PLAYBACK = "onboarding_explore_playback_dismissed"
        private const val PREFS_KEY_ONBOARDING_FOLLOW = "onboarding_follow_dismissed"
        private const val PREFS_KEY_ONBOARDING_FOLLOW_SUCCESS = "onboarding_follow_success_dismissed"
        private const val PREFS_KEY_ONBOARDING_HOME_WELCOME = "onboarding_home_welcome_dismissed"
        private const val PREFS_KEY_ONBOARDING_IMPORT = "onboarding_explore_import_dismissed"
        private const val PREFS_KEY_ONBOARDING_QUEUE_ADD = "onboarding_queue_add_dismissed"
        private const val PREFS_KEY_ONBOARDING_QUEUE_ADDED = "onboarding_queue_added_dismissed"
        private const val PREFS_KEY_ONBOARDING_QUEUE_REORDER = "onboarding_queue_reorder"
        private const val PREFS_KEY_OFFERED_SNOOZE = "offered_snooze"
        private const val PREFS_KEY_PLAYBACK_LAST_SOURCE = "last_playback_source"
        private const val PREFS_KEY_PLAYBACK_LAST_UI_ENTRY_POINT = "last_playback_ui_entry_point"
        private const val PREFS_KEY_PLAYBACK_SPEED = "playbackSpeed"
        private const val PREFS_KEY_PROMPT_FOR_ADD_TO_PLAYLIST = "prompted_for_add_to_playlist"
        private const val PREFS_KEY_PROMPT_FOR_BACKGROUND_SYNCHRONOUS_REQUEST =
            "prompted_for_bg_sync"
        private const val PREFS_KEY_PROMPT_FOR_EPISODE_FINISH = "prompted_for_episode_finish"
        private const val PREFS_KEY_PROMPT_FOR_FIRST_FOLLOW = "prompted_for_first_follow"
        private const val PREFS_KEY_PROMPT_FOR_FIRST_HEARMARK = "prompted_for_first_hearmark"
        private const val PREFS_KEY_REMOTE_CONFIG_SYNCED_ONCE = "remoteconfig_done"
        const val PREFS_KEY_SHOW_WHATS_NEW = "show_whats_new"
        private const val PREFS_KEY_SKIP_SILENCE = "skip_silence"
        private const val PREFS_KEY_SLEEP_TIMER = "sleep_timer"
        private const val PREFS_KEY_SUPER_SECRETS_ENABLED = "super_secrets_enabled"
        private const val PREFS_KEY_VERSION_CODE = "version_code"
        const val PREFS_KEY_WELCOME_MESSAGE_DISMISSED = "welcome_message_dismissed"

        // Builds a new helper on every call instead of caching one. This holds together because
        // all state lives in the shared preferences, which the platform caches per file name
        // within a process. @JvmStatic lets Java callers call it on the class directly.
        @JvmStatic
        fun getInstance(context: Context): AppPrefHelper {
            return AppPrefHelper(context.applicationContext)
        }

        // Public so code without a helper can open the same file. MODE_PRIVATE restricts the file
        // to this app.
        fun getPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        }
    }
}
