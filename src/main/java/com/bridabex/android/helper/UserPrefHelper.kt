/*
 * Reads and writes the app's settings in the default SharedPreferences. Every key, and most
 * defaults, come from string resources resolved through the held Context. The typed getters all
 * feed into a few generic helpers near the end of the class. Booleans are stored as booleans,
 * while int and long settings are stored as strings and parsed on each read, so a non-numeric
 * stored value throws NumberFormatException. The onboarding and remote-config getters read the
 * same store with no resource default, so they return null, false or 0 for an unset key. Nothing
 * is cached, and each call reads the current stored value.
 */
package com.bridabex.android.helper

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.bridabex.android.R
import com.bridabex.android.BridaBexApp

/**
 * The private constructor is reached only through getInstance, which passes the application
 * context. mSharedPreferences is assigned in the init block further down; the members above it are
 * methods or computed getters, not initialized fields, so none of them touches it during
 * construction.
 */
class UserPrefHelper private constructor(private val mContext: Context) {
    private val mSharedPreferences: SharedPreferences

    fun getSecretNotifActionChangeEnabled(): Boolean {
        return getBooleanPrefWithDefaultRes(R.string.key_change_playback_notif_actions, R.string.setting_default_change_playback_notif_actions)
    }

    /**
     * The default resource text is parsed as an int, so a stored "15" yields 15.
     */
    fun getPlaybackSkipBackIncrement(): Int {
        return getIntPrefWithDefaultRes(R.string.setting_key_seek_backward, R.string.setting_default_seek_back)
    }

    /**
     * Maps the stored back increment to its notification icon. Only 5, 10, 15, 30, 45 and 60 have
     * icons, so a stored 20 throws IllegalArgumentException rather than returning a drawable.
     */
    fun getPlaybackSkipBackIncrementDrawable(): Int {
        return when (val increment = getPlaybackSkipBackIncrement()) {
            5 -> R.drawable.ic_notification_back_5
            10 -> R.drawable.ic_notification_back_10
            15 -> R.drawable.ic_notification_back_15
            30 -> R.drawable.ic_notification_back_30
            45 -> R.drawable.ic_notification_back_45
            60 -> R.drawable.ic_notification_back_60
            else -> throw IllegalArgumentException("invalid skip increment $increment")
        }
    }

    fun getPlaybackSkipForwardIncrement(): Int {
        return getIntPrefWithDefaultRes(R.string.setting_key_seek_forward, R.string.setting_default_seek_forward)
    }

    /**
     * Uses the same six-value mapping as the back increment, read from the forward setting; any
     * other value throws.
     */
    fun getPlaybackSkipForwardIncrementDrawable(): Int {
        return when (val increment = getPlaybackSkipForwardIncrement()) {
            5 -> R.drawable.ic_notification_forward_5
            10 -> R.drawable.ic_notification_forward_10
            15 -> R.drawable.ic_notification_forward_15
            30 -> R.drawable.ic_notification_forward_30
            45 -> R.drawable.ic_notification_forward_45
            60 -> R.drawable.ic_notification_forward_60
            else -> throw IllegalArgumentException("invalid skip increment $increment")
        }
    }

    fun getTippingEnabled(): Boolean {
        return getBooleanPrefWithDefaultRes(R.string.key_enable_tipping, R.string.fbrc_default_tipping_enabled)
    }

    /**
     * Stored as a string and parsed, so a non-numeric stored value fails with
     * NumberFormatException.
     */
    fun getTippingDefaultRpCut(): Int {
        return getIntPrefWithDefaultRes(R.string.key_tipping_rp_cut, R.string.fbrc_default_tipping_rp_cut)
    }

    /**
     * Computed on each access, so a change written elsewhere shows up on the next read.
     */
    val mediaButtonsEnabled: Boolean
        get() = getBooleanPrefWithDefaultRes(R.string.setting_key_media_buttons, R.string.setting_default_media_buttons)

    /**
     * Like every onboarding getter here, this goes through getStringPref with a null default and
     * returns null when the key has never been written.
     */
    fun getOnboardingDashboard(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_dashboard)
    }

    fun getOnboardingDisableTips(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_disable_tips)
    }

    fun getOnboardingDisableTipsTitle(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_disable_tips_title)
    }

    fun getOnboardingDashboardTitle(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_dashboard_title)
    }

    fun getOnboardingDashboardWelcomeTitle(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_dashboard_welcome_title)
    }

    fun getOnboardingDashboardQueue(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_dashboard_queue)
    }

    fun getOnboardingDashboardEpisode(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_dashboard_episode)
    }

    fun getOnboardingDashboardHearmarks(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_dashboard_hearmarks)
    }

    fun getOnboardingDashboardSwipe(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_dashboard_swipe)
    }

    fun getOnboardingDashboardSuccess(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_dashboard_success)
    }

    fun getOnboardingDashboardEpisodeTitle(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_dashboard_episode_title)
    }

    fun getOnboardingDashboardHearmarksTitle(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_dashboard_hearmarks_title)
    }

    fun getOnboardingDashboardSwipeTitle(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_dashboard_swipe_title)
    }

    fun getOnboardingDashboardSuccessTitle(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_dashboard_success_title)
    }

    fun getOnboardingExploreImport(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_explore_import)
    }

    fun getOnboardingExploreDiscover(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_explore_discover)
    }

    fun getOnboardingExplorePlayback(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_explore_playback)
    }

    fun getOnboardingExploreImportTitle(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_explore_import_title)
    }

    fun getOnboardingExploreDiscoverTitle(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_explore_discover_title)
    }

    fun getOnboardingExplorePlaybackTitle(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_explore_playback_title)
    }

    /**
     * The JvmName makes Java callers use backgroundSyncEnabled() rather than
     * getBackgroundSyncEnabled().
     */
    @get:JvmName("backgroundSyncEnabled")
    val backgroundSyncEnabled: Boolean
        get() = getBooleanPrefWithDefaultRes(R.string.key_enable_background_syncing, R.string.setting_default_enable_background_syncing)

    /**
     * When AnimationUtils.isForceNotifications is true, this returns true whatever the user
     * stored; otherwise the stored value or its resource default decides. The three methods below
     * follow the same rule.
     */
    fun showNewEpisodeUpdates(): Boolean {
        return getBooleanPrefWithDefaultRes(R.string.key_notif_new_episodes, R.string.setting_default_notif_new_episodes) || AnimationUtils.isForceNotifications
    }

    fun showExploreUpdates(): Boolean {
        return getBooleanPrefWithDefaultRes(R.string.key_notif_explore_update, R.string.setting_default_notif_explore_update) || AnimationUtils.isForceNotifications
    }

    fun showPodcasterOffers(): Boolean {
        return getBooleanPrefWithDefaultRes(R.string.key_notif_podcaster_offers, R.string.setting_default_notif_podcaster_offers) || AnimationUtils.isForceNotifications
    }

    fun showProductNews(): Boolean {
        return getBooleanPrefWithDefaultRes(R.string.key_notif_onboarding, R.string.setting_default_notif_onboarding) || AnimationUtils.isForceNotifications
    }

    fun getRadioModeEnabled(): Boolean {
        return getBooleanPrefWithDefaultRes(R.string.setting_key_radio_mode_enabled, R.string.setting_default_radio_mode_enabled)
    }

    /**
     * The getter falls back to the resource default, and the setter writes under the same key
     * resource, so after a set the getter returns the written value.
     */
    var mixtapeAccessEnabled: Boolean
        get() = getBooleanPrefWithDefaultRes(R.string.setting_key_ugc_playlist_enable, R.string.setting_default_ugc_playlist_enable)
        set(enabled) {
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so no result or failure is reported here.
            mSharedPreferences.edit().putBoolean(mContext.getString(R.string.setting_key_ugc_playlist_enable), enabled).apply()
        }

    /**
     * Stored as a string, so the default resource must hold text that parses as an integer.
     */
    val notificationStyle: Int
        get() = getIntPrefWithDefaultRes(R.string.key_notification_style, R.string.setting_default_notification_style)

    fun getHearmarksEnabled(): Boolean {
        return getBooleanPrefWithDefaultRes(R.string.key_enable_hearmarks, R.string.fbrc_default_hearmarks_enabled)
    }

    fun getSkipSilenceEnabled(): Boolean {
        return getBooleanPrefWithDefaultRes(R.string.key_enable_skip_silence, R.string.fbrc_default_skip_silence_enabled)
    }

    /**
     * Paired with updateExternalFileAccessHasFailed, which writes the same key.
     */
    fun getExternalFileAccessHasFailed(): Boolean {
        return getBooleanPrefWithDefaultRes(R.string.key_external_file_access_failed, R.string.default_external_file_access_failed)
    }

    val isAnalyticsEnabled: Boolean
        get() = getBooleanPrefWithDefaultRes(R.string.key_enabled_analytics, R.string.setting_default_enabled_analytics)

    /**
     * Initializers and init blocks run in textual order during construction. Every accessor
     * depends on mSharedPreferences, so it must be assigned here before any method is called.
     */
    init{
        mSharedPreferences = UserPrefHelper.getSharedPreferences(mContext)
    }

    /**
     * Reads with a plain false default and no resource default, so an unset flag is false.
     */
    fun getRemoteConfigBooleanPref(prefResId: Int): Boolean {
        return getBooleanPref(prefResId)
    }

    /**
     * Goes through getIntPref, so an unset key gives 0.
     */
    fun getRemoteConfigIntPref(prefResId: Int): Int {
        return getIntPref(prefResId)
    }

    fun getRemoteConfigStringPref(prefResId: Int): String? {
        return getStringPref(prefResId)
    }

    /**
     * Turns on syncing and new-episode notifications and stores the interval as the string "60".
     * It then reads the interval back through getLongPrefWithDefault, which yields 60 because
     * apply() has already updated the in-memory values. The read must follow the write, or the
     * previous interval or the resource default would reach refreshPeriodicSync.
     */
    fun enableBackgroundSync() {
        setBooleanPref(R.string.key_enable_background_syncing, true)
        setStringPref(R.string.key_sync_interval, "60")
        setBooleanPref(R.string.key_notif_new_episodes, true)
        val syncIntervalMinutes = getLongPrefWithDefault(R.string.key_sync_interval, R.string.setting_default_sync_interval)
        BridaBexApp.getServiceHelper().refreshPeriodicSync(syncIntervalMinutes, true)
    }

    /**
     * Remote-config strings live in the same preferences as user settings. They return non-null
     * only after something has written them under these keys.
     */
    fun getOnboardingExploreSearch(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_explore_search)
    }

    fun getOnboardingExploreSearchTitle(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_explore_search_title)
    }

    fun getOnboardingHomeWelcome(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_home_welcome)
    }

    fun getOnboardingHomeWelcomeTitle(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_home_welcome_title)
    }

    fun getOnboardingHomeCustomize(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_home_customize)
    }

    fun getOnboardingFollow(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_follow)
    }

    fun getOnboardingFollowTitle(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_follow_title)
    }

    fun getOnboardingFollowSuccessTitle(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_follow_success_title)
    }

    fun getOnboardingFollowSuccess(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_follow_success)
    }

    fun getOnboardingHomeCustomizeTitle(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_home_customize_title)
    }

    /**
     * Returns null until the key holds a value, so callers must handle the null.
     */
    fun getOnboardingQueueReorder(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_queue_reorder)
    }

    fun getOnboardingQueueReorderTitle(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_queue_reorder_title)
    }

    fun getOnboardingQueueAdd(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_queue_add)
    }

    fun getOnboardingQueueAddTitle(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_queue_add_title)
    }

    fun getOnboardingQueueAdded(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_queue_added)
    }

    fun getOnboardingQueueAddedTitle(): String? {
        return getRemoteConfigStringPref(R.string.key_onboarding_queue_added_title)
    }

    /**
     * SharedPreferences keeps only a weak reference to registered listeners, so the caller must
     * hold the listener for as long as it should receive changes.
     */
    fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        mSharedPreferences.registerOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Boolean.parseBoolean returns true only for "true", ignoring case. Any other default resource
     * text, such as "yes" or "1", becomes false.
     */
    fun getBooleanPrefWithDefaultRes(prefKeyResId: Int, defaultValueResId: Int): Boolean {
        return mSharedPreferences.getBoolean(mContext.getString(prefKeyResId), java.lang.Boolean.parseBoolean(mContext.getString(defaultValueResId)!!))
    }

    /**
     * The value is stored as a string and parsed, so a stored "60" yields 60L. If a non-string
     * value is stored under the key, getString throws ClassCastException.
     */
    fun getLongPrefWithDefault(prefResId: Int, defaultValResId: Int): Long {
        return java.lang.Long.parseLong(mSharedPreferences.getString(mContext.getString(prefResId), mContext.getString(defaultValResId))!!)
    }

    /**
     * Because a resource default is passed, an unset key returns that default rather than null.
     */
    fun getStringPrefWithDefault(prefKeyResId: Int, defaultValueResId: Int): String {
        return mSharedPreferences.getString(mContext.getString(prefKeyResId), mContext.getString(defaultValueResId))!!
    }

    /**
     * Uses the same string-then-parse scheme as the long helper. A stored "30" yields 30, while an
     * empty or non-numeric string throws NumberFormatException.
     */
    fun getIntPrefWithDefaultRes(prefResId: Int, defaultResId: Int): Int {
        return Integer.parseInt(mSharedPreferences.getString(mContext.getString(prefResId), mContext.getString(defaultResId))!!)
    }

    /**
     * Defaults to "0", so an unset key parses to 0 instead of failing.
     */
    fun getIntPref(prefResId: Int): Int {
        return Integer.parseInt(getStringPref(prefResId, "0")!!)
    }

    /**
     * Unlike getBooleanPrefWithDefaultRes, there is no resource default, so an unset key reads as
     * false.
     */
    fun getBooleanPref(prefResId: Int): Boolean {
        return mSharedPreferences.getBoolean(mContext.getString(prefResId), false)
    }

    /**
     * Writes the flag that getExternalFileAccessHasFailed reads back.
     */
    fun updateExternalFileAccessHasFailed(enabled: Boolean) {
        setBooleanPref(R.string.key_external_file_access_failed, enabled)
    }

    /**
     * JvmOverloads gives Java callers a one-argument form that passes null, so an unset key
     * returns null there.
     */
    @JvmOverloads
    fun getStringPref(prefResId: Int, defaultVal: String? = null): String? {
        return mSharedPreferences.getString(mContext.getString(prefResId), defaultVal)
    }

    /**
     * Each setter writes one key per edit and applies it asynchronously. Reads on this instance
     * see the new value immediately.
     */
    fun setBooleanPref(prefResId: Int, value: Boolean) {
        mSharedPreferences.edit().putBoolean(mContext.getString(prefResId), value).apply()
    }

    fun setStringPref(prefResId: Int, value: String) {
        mSharedPreferences.edit().putString(mContext.getString(prefResId), value).apply()
    }

    companion object {

        /**
         * Each instance uses the default preferences file for the given context, so all instances
         * read and write the same data.
         */
        private fun getSharedPreferences(context: Context): SharedPreferences {
            return PreferenceManager.getDefaultSharedPreferences(context)
        }

        /**
         * Builds a new UserPrefHelper on each call. Instances hold no state of their own beyond
         * the shared preferences. Passing applicationContext keeps the helper from holding the
         * caller's Context, such as an Activity.
         */
        @JvmStatic
        fun getInstance(context: Context): UserPrefHelper {
            return UserPrefHelper(context.applicationContext)
        }
    }
}
