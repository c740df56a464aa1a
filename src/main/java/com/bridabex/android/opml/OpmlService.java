/*
 * Imports and exports podcast subscriptions as OPML in a background intent service. startImport
 * and startExport tag an intent with an action and a target URI. onHandleIntent then either reads
 * text from the web or a local URI, parses it with OpmlTransfer into content nodes and turns those
 * into added or followed podcasts, or hands the export to OpmlTransfer. Outcomes are posted on the
 * default EventBus rather than returned, and a successful import also asks for a sync.
 */
package com.bridabex.android.opml;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bridabex.android.BridaBexApp;
import com.bridabex.android.analytics.AnalyticsHelper;
import com.bridabex.android.event.ErrorResult;
import com.bridabex.android.event.PlaybackErrorEvent;
import com.bridabex.android.helper.IOHelper;
import com.bridabex.android.model.PodcastModel;
import com.bridabex.android.model.object.OpmlContentNode;
import com.bridabex.android.model.object.Podcast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

import timber.log.Timber;

public class OpmlService extends IntentService {
    /**
     * One transfer helper for the service's lifetime, used for fetch, parse and export.
     */
    private final OpmlTransfer transfer;

    public OpmlService() {
        super("OpmlService");
        transfer = new OpmlTransfer();
    }

    public static void startExport(Context context, Uri uri) {
        Intent intent = new Intent(context, OpmlService.class);
        intent.setData(uri);
        intent.setAction("export");
        context.startService(intent);
    }

    public static void startImport(Context context, Uri uri) {
        Intent intent = new Intent(context, OpmlService.class);
        intent.setData(uri);
        intent.setAction("import");
        context.startService(intent);
    }

    private void importFromWeb(Uri uri) {
        importOpml(transfer.fetchOpml(uri));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Uri uri;
        final String analyticsEvent;
        // Only the two action strings set by the start helpers do anything; any other action falls
        // through.
        switch (intent.getAction()) {
            case "import":
                uri = intent.getData();
                if (uri == null) return;
                Timber.d("Importing podcasts from: %s", uri.toString());
                // Any scheme starting with http, so both http and https, is fetched over the
                // network; every other scheme is read by IOHelper.
                if (uri.getScheme().toLowerCase().startsWith("http")) {
                    importFromWeb(uri);
                    analyticsEvent = "opml_import_web";
                } else {
                    importFromFile(uri);
                    analyticsEvent = "opml_import_file";
                }
                // Sent for every import that has a URI, whatever its outcome, because failures
                // arrive through onError rather than as thrown exceptions.
                AnalyticsHelper.get(this).getEventTracker().sendEvent(analyticsEvent);
                break;
            case "export":
                uri = intent.getData();
                if (uri != null) {
                    Timber.d("Exporting podcasts to %s", uri.toString());
                    exportToUri(uri);
                }
                break;
        }
    }

    private void exportToUri(Uri uri) {
        // A true first value posts a PlaybackErrorEvent with the URI and the number of podcasts
        // written; any error posts one with a null URI and -1.
        transfer.exportOpml(this, uri).subscribe(pair -> {
            if (Boolean.valueOf(pair.first)) {
                EventBus.getDefault().post(new PlaybackErrorEvent(uri, pair.second));
            }
        }, e -> EventBus.getDefault().post(new PlaybackErrorEvent(null, -1)));
    }

    private void importFromFile(Uri uri) {
        importOpml(new IOHelper().readTextFromUri(this, uri));
    }

    private void importOpml(Observable<String> opmlObs) {
        // Text, then parsed nodes, then the subscribe count; the final count triggers a sync
        // request and an ErrorResult holding the count, and an error at any stage skips both and
        // posts an ErrorResult holding the exception.
        opmlObs
                .flatMap(transfer::parseOpml)
                .flatMap(this::subscribePodcasts)
                .subscribe(n -> {
                    BridaBexApp.getServiceHelper().requestSync();
                    EventBus.getDefault().post(new ErrorResult(n));
                },
                        e -> EventBus.getDefault().post(new ErrorResult(e)));
    }

    private Observable<Integer> subscribePodcasts(List<OpmlContentNode> opmlCollections) {
        // Each node is sorted by whether its URL is already in the podcast map: unknown URLs
        // become new podcasts to insert, known ones below followed priority are queued for
        // subscribing, and already followed ones are skipped. The map is not updated during the
        // loop, so a URL that appears twice in the OPML and is not yet known is queued for insert
        // twice.
        return Observable.create((Observable.OnSubscribe<Integer>) s -> {
            List<Podcast> podcastsToAdd = new ArrayList<>();
            List<Podcast> podcastsToSubscribe = new ArrayList<>();
            PodcastModel podcastModel = PodcastModel.getInstance(this);
            Map<String, Podcast> podcastMap = podcastModel.getPodcastMap();
            // Sum of what the two bulk calls report, not the node count. Example: 5 nodes with 2
            // new, 1 known but unfollowed and 2 followed send 2 to insert and 1 to subscribe.
            int podcastsProcessed = 0;

            for (int i = 0; i < opmlCollections.size(); i++) {
                OpmlContentNode collection = opmlCollections.get(i);
                Podcast podcast = podcastMap.get(collection.getUrl());
                if (podcast == null) {
                    podcastsToAdd.add(Podcast.fromCollection(collection));
                } else if (!PodcastModel.isFollowedPriority(podcast.getPriority())) {
                    podcastsToSubscribe.add(podcast);
                }
            }

            Timber.d("Number of podcasts to insert: %d", podcastsToAdd.size());
            Timber.d("Number of podcasts to subscribe: %d", podcastsToSubscribe.size());

            // A bulk call runs only for a non-empty list, so an OPML with no new or unfollowed
            // feeds emits 0 without calling the model's bulk methods.
            if (podcastsToAdd.size() > 0) {
                podcastsProcessed += podcastModel.bulkAddPodcasts(podcastsToAdd);
            }
            if (podcastsToSubscribe.size() > 0) {
                podcastsProcessed += podcastModel.bulkSubscribe(podcastsToSubscribe);
            }

            Timber.d("Number of podcasts successfully processed %d", podcastsProcessed);
            s.onNext(podcastsProcessed);
            s.onCompleted();
        });
    }
}
