/*
 * Builds and launches Android intents for sharing episodes, shows, collections, user playlists,
 * files and hearmarks, and for opening the Play Store, browsers, custom tabs, settings screens and
 * the OPML document pickers. The share methods that take an ID load the record through an RxJava
 * Observable on a new thread and switch to the main thread. They then format a text/plain
 * ACTION_SEND message from a string resource and a share URL, and pass it to showChooser, which
 * opens a system chooser or shows a toast when no app can take it. Most shares then send an
 * analytics event, and episode and show shares also record a user score transaction whose errors
 * are only logged. Load failures go to the small error-handler objects.
 */
package com.bridabex.android.helper

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.provider.Settings
import android.text.TextUtils
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.util.Pair
import com.bridabex.android.R
import com.bridabex.android.analytics.AnalyticsHelper
import com.bridabex.android.analytics.EventTracker
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.UserPlaylistModel as UserPlaylistStore
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Playlist
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.model.UserScoreModel
import com.bridabex.android.ui.hearmarks.HearmarkEpisodeAdapter
import com.bridabex.android.util.SchedulerTransformers
import timber.log.Timber
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1

object IntentHelper {

    /**
     * Writes null as an empty string so the parcel always holds a string at this position;
     * parcelStringRead turns both null and "" back into null, so an empty string does not
     * round-trip as empty.
     */
    @JvmStatic
    fun parcelStringWrite(p: Parcel, s: String?) {
        p.writeString(s ?: "")
    }

    @JvmStatic
    fun parcelStringRead(p: Parcel): String? {
        val strValue: String? = p.readString()
        return if (TextUtils.isEmpty(strValue)) null else strValue
    }

    @JvmStatic
    fun shareEpisode(context: Context, episodeId: Long) { // No timestamp
        shareEpisode(context, episodeId, -1)
    }

    /**
     * Share the given episode.
     *
     * @param context   the current context
     * @param episodeId the episode to share
     * @param timestamp deep-link timestamp. Pass -1 for none.
     */
    @JvmStatic
    fun shareEpisode(context: Context, episodeId: Long, timestamp: Int) {
        // The episode is loaded first, then flatMap loads its podcast by episode.podcastId and
        // zips the two single values into one Pair through PairCombiner, so the subscriber runs
        // only after both have emitted. A null episode or podcast fails the !! inside these
        // operators and ends in EpisodeShareErrorHandler instead of the success callback.
        EpisodeModel.getInstance(context).getEpisode(episodeId)
            .flatMap(object : Func1<Episode?, Observable<Pair<Podcast, Episode>>> {
                override fun call(episode: Episode?): Observable<Pair<Podcast, Episode>> {
                    // The sources are given episode first and podcast second to match
                    // PairCombiner's parameter order; the combiner then puts the podcast first in
                    // the Pair.
                    return Observable.zip(Observable.just(episode!!),
                        PodcastModel.getInstance(context).getPodcast(episode.podcastId).map { it!! },  // Combine podcast + episode
                        PairCombiner)
                }
            })  // Then back to main thread for sharing
            .compose(SchedulerTransformers.newThreadToMain<Pair<Podcast, Episode>>())
            .subscribe(object : Action1<Pair<Podcast, Episode>> {
                // Runs on the main thread because of newThreadToMain, so the chooser and any toast
                // are shown from there.
                override fun call(podcastEpisodePair: Pair<Podcast, Episode>) {
                    val podcast: Podcast? = podcastEpisodePair.first
                    val episode: Episode? = podcastEpisodePair.second

                    // Create a deep-link to the episode
                    val singleEpisodeShareUrl: String = DeepLinkHelper.getEpisodeShareUrl(
                        context, podcast!!, episode!!, timestamp)
                    // Formats share_episode_message with podcast title, episode title and the deep
                    // link, in that order.
                    val shareMessage: String = context.getString(
                        R.string.share_episode_message,
                        podcast.title,
                        episode.title,
                        singleEpisodeShareUrl)

                    // Create and show the share chooser
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.setType("text/plain")
                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                    showChooser(context, intent)

                    // Record the share event with the tracker
                    val tracker: EventTracker<*> = AnalyticsHelper.get(context).eventTracker
                    // The tracker's podcast-and-episode params get an extra "url" key, so the
                    // event records the exact link that was shared.
                    val shareParams: Bundle = tracker.podcastEpisodeParams(podcast, episode)
                    shareParams.putString("url", singleEpisodeShareUrl)
                    tracker.sendEventWithParams("share", shareParams)

                    // Record the share event in the RP user score time-line
                    UserScoreModel.getInstance(context)
                        .recordEpisodeTransaction(113, episode)
                        .compose(SchedulerTransformers.newThreadToMain<Int>())
                        .subscribe({ }, { e: Throwable -> Timber.e(e) })
                }
            },
                EpisodeShareErrorHandler)
    }

    @JvmStatic
    fun shareShow(context: Context, podcastId: Long) {
        // Same load-then-main-thread pattern as shareEpisode, but only the podcast is loaded; the
        // URL comes from its slug, not its ID.
        PodcastModel.getInstance(context).getPodcast(podcastId)
            .compose(SchedulerTransformers.newThreadToMain<Podcast>())
            .subscribe(object : Action1<Podcast> {
                override fun call(podcast: Podcast) {
                    val podcastShareUrl: String = DeepLinkHelper.getShareShowUrlBySlug(
                        context, podcast.slug!!)
                    val shareMessage: String = context.getString(
                        R.string.share_podcast_message,
                        podcast.title,
                        podcastShareUrl)
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.setType("text/plain")
                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                    showChooser(context, intent)
                    val tracker: EventTracker<*> = AnalyticsHelper.get(context).eventTracker
                    val shareParams: Bundle = tracker.podcastParams(podcast)
                    shareParams.putString("url", podcastShareUrl)
                    tracker.sendEventWithParams("share", shareParams)

                    // Record the share event in the RP user score time-line
                    UserScoreModel.getInstance(context)
                        .recordFeedTransaction(104, podcastId)
                        .compose(SchedulerTransformers.newThreadToMain<Int>())
                        .subscribe({ }, { e: Throwable -> Timber.e(e) })
                }
            },
                ShowShareErrorHandler)
    }

    /**
     * Runs synchronously on the calling thread, since nothing needs loading; there is no score
     * transaction here.
     */
    @JvmStatic
    fun shareCollection(context: Context, title: String, url: String) {
        val baseShareUrl: String = context.getString(R.string.share_collection_url)
        // appendPath encodes url as one path segment, so a value containing "/" becomes a single
        // encoded segment instead of extra path levels.
        val slugUrl: String = Uri.parse(baseShareUrl)
            .buildUpon()
            .appendPath(url)
            .build()
            .toString()

        // Build the share string
        val shareMessage: String = context.getString(
            R.string.share_shows_message, title, slugUrl)

        // And create/show the intent
        val intent = Intent(Intent.ACTION_SEND)
        intent.setType("text/plain")
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        showChooser(context, intent)

        // Track the event
        val tracker: EventTracker<*> = AnalyticsHelper.get(context).eventTracker
        // The "url" param holds the raw url argument, not the built slugUrl that went into the
        // message.
        val params = Bundle()
        params.putString("url", url)
        tracker.sendEventWithParams("share", params)
    }

    /**
     * Show the user playlist share dialog for the given playlist ID
     */
    @JvmStatic
    fun shareUserPlaylist(context: Context, playlistId: Long) {
        // The playlist is loaded off the main thread and delivered on the main thread.
        UserPlaylistStore.getInstance(context)
            .getPlaylist(playlistId)
            .compose(SchedulerTransformers.newThreadToMain<Playlist>())
            .subscribe(object : Action1<Playlist> {
                // A null or empty playlist title is replaced with
                // ugc_playlist_default_share_title; the message reuses share_podcast_message with
                // that title and the playlist URL.
                override fun call(userPlaylist: Playlist) {
                    // Get the share URI for this playlist
                    val playlistShareUrl: String? = DeepLinkHelper.getPlaylistShareUrl(context,
                        userPlaylist)

                    // Ensure we have a title
                    val title: String = if (!TextUtils.isEmpty(userPlaylist.title)) userPlaylist
                        .title else context.getString(R.string.ugc_playlist_default_share_title)

                    // Build the share string
                    val shareMessage: String = context.getString(
                        R.string.share_podcast_message, title, playlistShareUrl)

                    // And create/show the intent
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.setType("text/plain")
                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                    showChooser(context, intent)

                    // Track the event
                    val tracker: EventTracker<*> = AnalyticsHelper.get(context).eventTracker
                    // Sent under its own event name, share_user_playlist, with playlist params
                    // plus the shared URL.
                    val params: Bundle = tracker.playlistParams(userPlaylist)
                    params.putString("url", playlistShareUrl)
                    tracker.sendEventWithParams("share_user_playlist", params)
                }
            },
                PlaylistShareErrorHandler)
    }

    /**
     * Shares a content URI through EXTRA_STREAM with the caller's MIME type and no text; the
     * tracked event is opml_export whatever the URI is.
     */
    @JvmStatic
    fun shareUri(context: Context, uri: Uri, mimeType: String) {
        // Show share intent
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.setType(mimeType)
        showChooser(context, intent)

        // Record the share event with the tracker
        val tracker: EventTracker<*> = AnalyticsHelper.get(context).eventTracker
        tracker.sendEvent("opml_export")
    }

    /**
     * Builds the URL through HearmarkEpisodeAdapter and sends no analytics or score event.
     */
    @JvmStatic
    fun shareHearmarks(context: Context, episode: Episode) {
        // Build the share string from the episode
        val shareUrl: String = HearmarkEpisodeAdapter.getShareUrl(context, episode)
        val shareMessage: String = context.getString(
            R.string.share_hearmark_message, episode.title, shareUrl)

        // Create and show the intent
        val intent = Intent(Intent.ACTION_SEND)
        intent.setType("text/plain")
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        showChooser(context, intent)
    }

    /**
     * Launches content chooser to present list of all apps that can handle the 'share' request,
     * or shows an error toast if no app can handle it.
     *
     * @param context the Context to use to access strings and start the chooser
     * @param intent  the share intent
     */
    private fun showChooser(context: Context, intent: Intent) {
        // The chooser wraps the share intent, but the check below tests the inner intent, so it
        // tells whether any app can actually receive the share.
        val shareIntent: Intent = Intent.createChooser(
            intent,
            context.getString(R.string.share_with))
        // When no activity resolves the share intent, only the error_cannot_share toast is shown
        // and nothing is started.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(shareIntent)
        } else {
            Toast.makeText(context, R.string.error_cannot_share, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Open the system Play Store app for this app.
     */
    @JvmStatic
    fun openPlayStore(activity: Activity) {
        // Tries the market: scheme first; if no app handles it, startActivity throws
        // ActivityNotFoundException and the https store page is opened instead.
        val appPackageName: String = activity.getPackageName()
        try {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)))
        } catch (anfe: android.content.ActivityNotFoundException) {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)))
        }
    }

    @JvmStatic
    fun openOpmlFileExporter(fragment: Fragment) {
        // Takes the framework android.app.Fragment, unlike openOpmlFileImporter, which takes the
        // androidx Fragment. ACTION_CREATE_DOCUMENT with CATEGORY_OPENABLE lets the user choose
        // where to create the file, and EXTRA_TITLE supplies the suggested file name.
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)

        val mimeType = "text/*"
        intent.setType(mimeType)
        intent.putExtra(Intent.EXTRA_TITLE, "BridaBex.opml")
        // The chosen location comes back to the fragment under REQUEST_CODE_EXPORT_OPML_FILE.
        fragment.startActivityForResult(intent, REQUEST_CODE_EXPORT_OPML_FILE)
    }

    /**
     * Launch the system document picker to choose an OPML file to import.
     */
    @JvmStatic
    fun openOpmlFileImporter(fragment: androidx.fragment.app.Fragment) {
        // The picker accepts any MIME type, and the chosen document comes back to the fragment
        // under REQUEST_CODE_IMPORT_OPML_FILE.
        fragment.startActivityForResult(createOpmlImportIntent(), REQUEST_CODE_IMPORT_OPML_FILE)
    }

    /**
     * Open the given url with an external app that handles ACTION_VIEW.
     */
    @JvmStatic
    fun openStandardChromeTab(context: Context, url: String) {
        try {
            val browserIntent = Intent(
                Intent.ACTION_VIEW, Uri.parse(url))
            // FLAG_ACTIVITY_NEW_TASK allows starting from a Context that is not an Activity, such
            // as the application context.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(browserIntent)
        } catch (e: Exception) {
            // Any failure, such as no app for the URL, goes to Timber.e instead of propagating.
            Timber.e(e)
        }
    }

    @JvmStatic
    fun openNotificationSEttings(context: Context) {
        // ACTION_APP_NOTIFICATION_SETTINGS with EXTRA_APP_PACKAGE opens the notification page for
        // this app's package; that settings action exists from API 26 on.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
        context.startActivity(intent)
    }

    /**
     * Open the "App Info" settings screen for this app.
     *
     * @param fragment the current fragment
     */
    @JvmStatic
    fun openPermissionSettings(fragment: Fragment) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: URI chooses which app's details screen opens; getActivity() must be
        // non-null, so call this only while the fragment is attached.
        val uri: Uri = Uri.fromParts("package", fragment.getActivity().getPackageName(), null)
        intent.setData(uri)
        fragment.startActivityForResult(intent, REQUEST_PERMISSION_SETTING)
    }

    @JvmStatic
    fun openChromeCustomTab(context: Context, url: String) {
        // Opens url in a Custom Tab that shows the page title and uses the colour getColorResource
        // returns for R.color.colorPrimary as the toolbar colour.
        Timber.d("Launching chrome tab for url %s", url)
        val builder = CustomTabsIntent.Builder()
        builder.setShowTitle(true)
        builder.setToolbarColor(getColorResource(context, R.color.colorPrimary))
        val customTabsIntent: CustomTabsIntent = builder.build()
        customTabsIntent.launchUrl(context, Uri.parse(url))
    }

    /**
     * The three request codes 2000, 1000 and 3000 are distinct, so a fragment that starts more
     * than one of these intents can tell their results apart.
     */
    const val REQUEST_CODE_EXPORT_OPML_FILE: Int = 2000

    const val REQUEST_CODE_IMPORT_OPML_FILE = 1000

    const val REQUEST_PERMISSION_SETTING = 3000

    private fun createOpmlImportIntent(): Intent {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.setType("*/*")
        return intent
    }
}
