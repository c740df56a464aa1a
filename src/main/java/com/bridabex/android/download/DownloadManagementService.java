/*
 * Runs download housekeeping on the IntentService worker thread, one intent at a time. The static
 * starters send an intent whose action selects one of two jobs. The first is a polling loop that
 * re-reads download requests every 400 ms until none reports status 1 or 2. The second is a
 * one-shot call into DownloadModel whose emitted value or error is only logged.
 */
package com.bridabex.android.download;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.bridabex.android.model.DownloadModel;

public class DownloadManagementService extends IntentService {

    private static final String ACTION_MONITOR_DOWNLOADS = "MonitorDownloads";
    private static final String ACTION_CLEANUP_HEARD_DOWNLOADS = "CleanupHeardDownloads";

    /**
     * Queues a monitoring pass; several queued passes run one after another, since IntentService
     * handles its intents in order on a single worker thread.
     */
    public static void startMonitoring(Context context) {
        Intent intent = new Intent(context, DownloadManagementService.class);
        intent.setAction(ACTION_MONITOR_DOWNLOADS);
        context.startService(intent);
    }

    public static void startCleanup(Context context) {
        Intent intent = new Intent(context, DownloadManagementService.class);
        intent.setAction(ACTION_CLEANUP_HEARD_DOWNLOADS);
        context.startService(intent);
    }

    public DownloadManagementService() {
        super("DownloadManagementService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            timber.log.Timber.d("Action %s", intent.getAction());
            // Actions other than the two constants fall through and do nothing.
            switch (intent.getAction()) {
                case ACTION_MONITOR_DOWNLOADS:
                    monitorDownloads();
                    break;
                case ACTION_CLEANUP_HEARD_DOWNLOADS:
                    cleanupHeardDownloads();
                    break;
            }
        }
    }

    private void monitorDownloads() {
        // Held in a one-element array so the subscribe lambda can set it. It is reset at the top
        // of each pass, so a pass that sees no request with status 1 or 2 ends the loop.
        final boolean[] downloadsInProgress = {false};
        do {
            timber.log.Timber.d("Monitoring downloads");
            downloadsInProgress[0] = false;
            DownloadModel.getInstance(this).getEpisodesRequestedForDownload().subscribe(requests -> {
                for (int i = 0; i < requests.size(); i++) {
                    DownloadModel.DownloadResult request = requests.get(i);
                    timber.log.Timber.d("Download request %s", request);
                    // Status 1 or 2 keeps the loop polling; status 16 gets its download deleted
                    if (request.getStatus() != 2 && request.getStatus() != 1) {
                        if (request.getStatus() == 16) {
                            DownloadModel.getInstance(this).cancelDownload(request.getEpisodeId()).subscribe();
                        }
                    } else {
                        downloadsInProgress[0] = true;
                    }
                }
            });
            try {
                // Spaces passes 400 ms apart; an interrupt is only logged, and the loop condition
                // is still checked afterwards.
                Thread.sleep(400);
            } catch (InterruptedException e) {
                timber.log.Timber.e(e);
            }
        } while (downloadsInProgress[0]);
    }

    private void cleanupHeardDownloads() {
        // Subscribes to downloadNewEpisodesEnabled and logs whatever it emits under the cleaned-up
        // label; errors are logged, not rethrown.
        DownloadModel.getInstance(this).downloadNewEpisodesEnabled()
                .subscribe(cleanedUp -> timber.log.Timber.d("# of episodes cleaned up %s", cleanedUp),
                        error -> timber.log.Timber.e(error, "Error cleaning up episodes"));
    }

}
