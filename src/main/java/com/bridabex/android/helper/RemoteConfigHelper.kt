/*
 * Sets up Firebase Remote Config and copies its values into local preferences. createRemoteConfig
 * returns the shared instance with a one-hour minimum fetch interval and defaults from an XML
 * resource. storeAllRemoteConfig reads each key it lists from that instance and writes the value
 * through UserPrefHelper. One string resource id gives both the Remote Config parameter name and
 * the preference it is stored under. FirebaseRemoteConfigTimeoutException is declared for logging
 * only.
 */
@file:JvmName("RemoteConfigHelper")

package com.bridabex.android.helper

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.bridabex.android.R

/**
 * Returns without waiting for the Tasks from the two settings calls to finish.
 */
fun createRemoteConfig(): FirebaseRemoteConfig {
    val fbrc = FirebaseRemoteConfig.getInstance()
    // 3600 seconds means a fetch within an hour of the last successful one is answered from cache
    // rather than the server.
    val configSettings = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build()
    fbrc.setConfigSettingsAsync(configSettings)
    // Keys listed in this XML have values before any fetch succeeds.
    fbrc.setDefaultsAsync(R.xml.remote_config_defaults)
    return fbrc
}

/**
 * The id is used twice: getString(keyResId) gives the Remote Config parameter name, and the raw id
 * goes to setStringPref as the preference key.
 */
fun Context.storeRemoteString(fbrc: FirebaseRemoteConfig, keyResId: Int) {
    val c = UserPrefHelper.getInstance(this)
    c.setStringPref(keyResId, fbrc.getString(getString(keyResId)))
}

/**
 * Boolean parameters must come through here rather than storeRemoteString, because the value is
 * written with setBooleanPref.
 */
fun Context.storeRemoteBoolean(fbrc: FirebaseRemoteConfig, keyResId: Int) {
    val c = UserPrefHelper.getInstance(this)
    c.setBooleanPref(keyResId, fbrc.getBoolean(getString(keyResId)))
}

/**
 * Copies a fixed list of keys, each call on its own. A parameter added in the console reaches
 * preferences only once a line for it is added here. Numbers such as sizes, delays and retry
 * counts are stored as strings, and whatever reads them parses them.
 */
fun Context.storeAllRemoteConfig(fbrc: FirebaseRemoteConfig) {
    // The onboarding toggle is a boolean, while the clip start and length below stay strings.
    this.storeRemoteBoolean(fbrc, R.string.key_onboarding_feature_toggle)
    this.storeRemoteString(fbrc, R.string.key_onboarding_clip_start)
    this.storeRemoteString(fbrc, R.string.key_onboarding_clip_length)
    this.storeRemoteString(fbrc, R.string.key_max_playlist_size)
    this.storeRemoteBoolean(fbrc, R.string.key_librarian_enabled)
    this.storeRemoteString(fbrc, R.string.key_prompt_follow_message)
    this.storeRemoteString(fbrc, R.string.key_prompt_follow_action_execute)
    this.storeRemoteString(fbrc, R.string.key_prompt_follow_trigger_target)
    // Delays named _ms still go through the string path.
    this.storeRemoteString(fbrc, R.string.key_prompt_follow_trigger_delay_ms)
    this.storeRemoteString(fbrc, R.string.key_prompt_maillist_trigger_delay_ms)
    this.storeRemoteString(fbrc, R.string.key_prompt_sync_message)
    this.storeRemoteString(fbrc, R.string.key_prompt_sync_trigger_target)
    this.storeRemoteString(fbrc, R.string.key_prompt_sync_trigger_delay_ms)
    this.storeRemoteString(fbrc, R.string.key_prompt_analytics_message)
    this.storeRemoteString(fbrc, R.string.key_prompt_analytics_trigger_target)
    this.storeRemoteString(fbrc, R.string.key_prompt_analytics_trigger_delay_ms)
    this.storeRemoteString(fbrc, R.string.key_prompt_listen_message)
    this.storeRemoteString(fbrc, R.string.key_prompt_listen_trigger_target)
    this.storeRemoteString(fbrc, R.string.key_prompt_listen_trigger_delay_ms)
    this.storeRemoteString(fbrc, R.string.key_prompt_listen_retry_period)
    this.storeRemoteString(fbrc, R.string.key_prompt_app_default_title)
    this.storeRemoteString(fbrc, R.string.key_prompt_app_default_action_execute)
    this.storeRemoteString(fbrc, R.string.key_prompt_app_default_action_dismiss)
    // Retry maximum and period are numbers kept as strings.
    this.storeRemoteString(fbrc, R.string.key_prompt_default_retry_max)
    this.storeRemoteString(fbrc, R.string.key_prompt_default_retry_period)
    // score weights
    this.storeRemoteString(fbrc, R.string.key_score_feed_deferred_install)
    // Each score weight is stored as its string form, so number parsing happens wherever the
    // preference is read.
    this.storeRemoteString(fbrc, R.string.key_score_feed_share)
    this.storeRemoteString(fbrc, R.string.key_score_feed_follow)
    this.storeRemoteString(fbrc, R.string.key_score_feed_unfollow)
    this.storeRemoteString(fbrc, R.string.key_score_feed_import)
    this.storeRemoteString(fbrc, R.string.key_score_episode_share)
    this.storeRemoteString(fbrc, R.string.key_score_feed_heard_all)
    this.storeRemoteString(fbrc, R.string.key_score_episode_manual_download)
    this.storeRemoteString(fbrc, R.string.key_score_episode_heard)
    this.storeRemoteString(fbrc, R.string.key_score_episode_play_playlist)
    this.storeRemoteString(fbrc, R.string.key_score_episode_play_recent)
    // A millisecond threshold rather than a weight, kept as a string like its neighbours.
    this.storeRemoteString(fbrc, R.string.key_score_episode_play_recent_threshold_ms)
    this.storeRemoteString(fbrc, R.string.key_score_episode_playlist_add)
    this.storeRemoteString(fbrc, R.string.key_score_episode_queue_add)
    this.storeRemoteString(fbrc, R.string.key_score_episode_skip)
    this.storeRemoteString(fbrc, R.string.key_score_prompt_dismiss)
    this.storeRemoteString(fbrc, R.string.key_score_prompt_executed)
    // Recommendations
    this.storeRemoteBoolean(fbrc, R.string.key_enable_show_recommendations)
    // A delay stored beside the recommendations toggle, kept as a string.
    this.storeRemoteString(fbrc, R.string.key_paid_listens_ad_delay)
    // Hearmarks
    this.storeRemoteBoolean(fbrc, R.string.key_enable_hearmarks)
    // Skip silence
    this.storeRemoteBoolean(fbrc, R.string.key_enable_skip_silence)
    // Tipping
    this.storeRemoteBoolean(fbrc, R.string.key_enable_tipping)
    // The tipping cut is a string, though the tipping toggle above is a boolean.
    this.storeRemoteString(fbrc, R.string.key_tipping_rp_cut)
    // RadioAlgoBeta
    this.storeRemoteBoolean(fbrc, R.string.fbrc_radio_algorithm_beta_enabled)
    this.storeRemoteString(fbrc, R.string.fbrc_radio_exclude_recent_shows_ceiling)
    // onboarding tutorial
    this.storeRemoteString(fbrc, R.string.key_onboarding_home_welcome)
    this.storeRemoteString(fbrc, R.string.key_onboarding_home_customize)
    this.storeRemoteString(fbrc, R.string.key_onboarding_explore_search)
    this.storeRemoteString(fbrc, R.string.key_onboarding_explore_discover)
    this.storeRemoteString(fbrc, R.string.key_onboarding_explore_import)
    this.storeRemoteString(fbrc, R.string.key_onboarding_explore_playback)
    this.storeRemoteString(fbrc, R.string.key_onboarding_dashboard)
    this.storeRemoteString(fbrc, R.string.key_onboarding_dashboard_episode)
    this.storeRemoteString(fbrc, R.string.key_onboarding_dashboard_hearmarks)
    this.storeRemoteString(fbrc, R.string.key_onboarding_dashboard_queue)
    this.storeRemoteString(fbrc, R.string.key_onboarding_dashboard_success)
    this.storeRemoteString(fbrc, R.string.key_onboarding_dashboard_swipe)
    this.storeRemoteString(fbrc, R.string.key_onboarding_queue_add)
    this.storeRemoteString(fbrc, R.string.key_onboarding_queue_added)
    this.storeRemoteString(fbrc, R.string.key_onboarding_queue_reorder)
    this.storeRemoteString(fbrc, R.string.key_onboarding_follow)
    this.storeRemoteString(fbrc, R.string.key_onboarding_follow_success)
    this.storeRemoteString(fbrc, R.string.key_onboarding_disable_tips)
    // onboarding titles
    this.storeRemoteString(fbrc, R.string.key_onboarding_home_welcome_title)
    // Titles pair with the texts above, but not exactly: dashboard_welcome_title has no body key
    // in this list, and dashboard_queue has no title.
    this.storeRemoteString(fbrc, R.string.key_onboarding_home_customize_title)
    this.storeRemoteString(fbrc, R.string.key_onboarding_explore_discover_title)
    this.storeRemoteString(fbrc, R.string.key_onboarding_explore_search_title)
    this.storeRemoteString(fbrc, R.string.key_onboarding_explore_import_title)
    this.storeRemoteString(fbrc, R.string.key_onboarding_explore_playback_title)
    this.storeRemoteString(fbrc, R.string.key_onboarding_dashboard_title)
    this.storeRemoteString(fbrc, R.string.key_onboarding_dashboard_episode_title)
    this.storeRemoteString(fbrc, R.string.key_onboarding_dashboard_hearmarks_title)
    this.storeRemoteString(fbrc, R.string.key_onboarding_dashboard_success_title)
    this.storeRemoteString(fbrc, R.string.key_onboarding_dashboard_swipe_title)
    this.storeRemoteString(fbrc, R.string.key_onboarding_dashboard_welcome_title)
    this.storeRemoteString(fbrc, R.string.key_onboarding_queue_add_title)
    this.storeRemoteString(fbrc, R.string.key_onboarding_queue_added_title)
    this.storeRemoteString(fbrc, R.string.key_onboarding_queue_reorder_title)
    this.storeRemoteString(fbrc, R.string.key_onboarding_follow_title)
    this.storeRemoteString(fbrc, R.string.key_onboarding_follow_success_title)
    this.storeRemoteString(fbrc, R.string.key_onboarding_disable_tips_title)
}

/** Logged when Remote Config does not answer in time; never thrown. */
class FirebaseRemoteConfigTimeoutException : Exception()
