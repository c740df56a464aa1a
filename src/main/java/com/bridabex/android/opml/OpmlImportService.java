/*
 * Imports podcast subscriptions or suggested lists from OPML on the IntentService worker thread,
 * and reports each outcome as an ImportResult posted to the default EventBus. An "import" intent
 * loads the document from a web URL through OpmlLoader or from a local URI through OpmlFileReader,
 * then parses it into feeds. It inserts unknown podcasts, subscribes to known ones and then
 * requests a sync. An "import_suggested" intent loads through the loader and keeps only list URLs
 * the ListRepository does not know, recovering or expiring known lists on the way, and adds the
 * rest as lists.
 */
package com.bridabex.android.opml;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bridabex.android.BridaBexApp;
import com.bridabex.android.data.ListRepository;
import com.bridabex.android.data.PodcastRepository;
import com.bridabex.android.data.model.Podcast;
import com.bridabex.android.opml.model.OpmlFeed;
import com.bridabex.android.util.OpmlFileReader;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;

public class OpmlImportService extends IntentService {
	/**
	 * Carries either a processed count or the error that ended the import; an error result has
	 * value -1, and a success result has a null error.
	 */
	public static class ImportResult {
		private final int value;
		private final Throwable error;

		ImportResult(int value) {
			this.value = value;
			this.error = null;
		}

		ImportResult(Throwable error) {
			this.value = -1;
			this.error = error;
		}

		public int getValue() {
			return value;
		}

		public Throwable getError() {
			return error;
		}
	}

	public static void startImport(Context context, Uri uri) {
		Intent intent = new Intent(context, OpmlImportService.class);
		intent.setData(uri);
        intent.setAction("import");
		context.startService(intent);
	}

	private final OpmlLoader loader;

	public OpmlImportService() {
		super("OpmlImportService");
		loader = new OpmlLoader();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        switch (intent.getAction()) {
            case "import":
                Uri data = intent.getData();
                if (data != null) {
                    timber.log.Timber.d("Importing podcasts from: %s", data.toString());
                    String gaAction;
                    // A scheme beginning with http, which covers both http and https, is fetched
                    // over the network; any other scheme is read as a file.
                    if (data.getScheme().toLowerCase().startsWith("http")) {
                        importFromUrl(data);
                        gaAction = "opml_import_web";
                    } else {
                        importFromFile(data);
                        gaAction = "opml_import_file";
                    }
                    // Tracked after the import call returns; the event does not depend on whether
                    // the import succeeded.
                    BridaBexApp.getAnalytics().trackEvent(gaAction);
                }
                break;
            case "import_suggested":
                data = intent.getData();
                if (data != null) {
                    timber.log.Timber.d("Importing podcasts from: %s", data.toString());
                    importSuggested(data);
                }
                break;
        }
	}

	private void importFromFile(Uri uri) {
		OpmlFileReader reader = new OpmlFileReader();
		runImport(reader.read(this, uri));
	}

	private void importFromUrl(Uri uri) {
		runImport(loader.load(uri));
	}

	private void runImport(Observable<String> connectable) {
		connectable
				.flatMap(loader::parse)
				.flatMap(this::insertPodcasts)
				.subscribe(count -> {
							// Only the success path requests a sync; the error path just posts an
							// ImportResult carrying the throwable.
							BridaBexApp.getSyncManager().requestSync((Bundle) null);
							EventBus.getDefault().post(new ImportResult(count.intValue()));
						},
						error -> EventBus.getDefault().post(new ImportResult(error)));
	}

	private Observable<Integer> insertPodcasts(List<OpmlFeed> feeds) {
		return Observable.create(s -> {
			List<Podcast> podcastsToInsert = new ArrayList<>();
			List<Podcast> podcastsToSubscribe = new ArrayList<>();
			PodcastRepository repository = PodcastRepository.getInstance(OpmlImportService.this);
			// Feeds are matched against stored podcasts by URL. A feed with no match is built
			// fresh for insertion, a match that is not subscribed is queued for subscribing, and a
			// subscribed match is skipped.
			Map<String, Podcast> podcastsByUrl = repository.getPodcastsByUrl();
			for (int i = 0; i < feeds.size(); i++) {
				OpmlFeed feed = feeds.get(i);
				Podcast podcast = podcastsByUrl.get(feed.getUrl());
				if (podcast == null) {
					podcastsToInsert.add(new Podcast.Builder().fromFeed(feed).build());
				} else if (!PodcastRepository.isSubscribed(podcast.getSubscriptionStatus())) {
					podcastsToSubscribe.add(podcast);
				}
			}
			timber.log.Timber.d("Number of podcasts to insert: %d", podcastsToInsert.size());
			timber.log.Timber.d("Number of podcasts to subscribe: %d", podcastsToSubscribe.size());
			// The count is the sum of what insert and subscribe return. For example, feeds A
			// (unknown), B (known, unsubscribed) and C (subscribed) give one insert and one
			// subscribe, so the total is at most 2. Each call is skipped when its list is empty.
			int processed = 0;
			if (podcastsToInsert.size() > 0) {
				processed += repository.insert(podcastsToInsert);
			}
			if (podcastsToSubscribe.size() > 0) {
				processed += repository.subscribe(podcastsToSubscribe);
			}
			timber.log.Timber.d("Number of podcasts successfully processed %d", processed);
			s.onNext(processed);
			s.onCompleted();
		});
	}

    private void importSuggested(Uri uri) {
		runSuggestedImport(loader.load(uri));
    }

    private void runSuggestedImport(Observable<String> connectable) {
        connectable
                .flatMap(loader::parse)
                .flatMap(this::filterNewSubscriptions)
                .flatMap(this::addLists)
                .subscribe(count -> EventBus.getDefault().post(new ImportResult(count.intValue())),
                        error -> EventBus.getDefault().post(new ImportResult(error)));
    }

    private Observable<Integer> addLists(List<OpmlFeed> feeds) {
        return Observable.create(s -> {
            // Emits how many lists the repository reports as added, which becomes the ImportResult
            // value for a suggested import.
            int addedLists = new ListRepository(OpmlImportService.this).addLists(feeds);
            timber.log.Timber.d("lists added: %d", addedLists);
            s.onNext(addedLists);
            s.onCompleted();
        });
    }

    private Observable<List<OpmlFeed>> filterNewSubscriptions(List<OpmlFeed> feeds) {
        return Observable.create(s -> {
            ListRepository repository = new ListRepository(OpmlImportService.this);
            Set<String> importedUrls = new HashSet<>();
            List<OpmlFeed> result = new ArrayList<>();
            List<String> urlsToRecover = new ArrayList<>();
            List<String> knownUrls = repository.getListUrls();
            List<String> expiredUrls = repository.getExpiredListUrls();
            List<String> urlsToExpire = new ArrayList<>();
            // Every imported URL is recorded. A known URL is never passed on and is marked for
            // recovery if it is expired, while an unknown URL goes to the result for adding.
            for (int i = 0; i < feeds.size(); i++) {
                OpmlFeed feed = feeds.get(i);
                importedUrls.add(feed.getUrl());
                if (knownUrls.contains(feed.getUrl())) {
                    if (expiredUrls.contains(feed.getUrl())) {
                        urlsToRecover.add(feed.getUrl());
                    }
                } else {
                    result.add(feed);
                }
            }
            // Known lists missing from the import get expired
            for (int i = 0; i < knownUrls.size(); i++) {
                if (!importedUrls.contains(knownUrls.get(i))) {
                    urlsToExpire.add(knownUrls.get(i));
                }
            }
            // The recover and expire calls sit inside the log arguments, so removing these log
            // lines would also drop those repository updates. Each call is skipped when its list
            // is empty, and the log then shows 0.
            timber.log.Timber.d("lists recovered: %s",
                    urlsToRecover.size() > 0 ? repository.recoverLists(urlsToRecover) : 0);
            timber.log.Timber.d("lists expired: %s of %d",
                    urlsToExpire.size() > 0 ? repository.expireLists(urlsToExpire) : 0,
                    urlsToExpire.size());
            // Only the previously unknown feeds reach addLists.
            s.onNext(result);
            s.onCompleted();
        });
    }
}
