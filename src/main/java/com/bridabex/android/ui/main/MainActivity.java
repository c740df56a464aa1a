/*
 * Decides where an app launch goes. Each incoming intent is stored as pending; until remote config
 * has synced once, a splash layout is shown and routing waits for a local broadcast, which the
 * receiver hears only while the activity is resumed. Routing runs once per instance: a
 * play-episode action or a folder link is handled directly; otherwise a deep link lookup and the
 * onboarding check are zipped together, and the result opens the home screen, the deep link or the
 * analytics opt-in screen before the activity finishes.
 */
package com.bridabex.android.ui.main;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.bridabex.android.R;
import com.bridabex.android.BridaBexApp;
import com.bridabex.android.helper.AppPrefHelper;
import com.bridabex.android.helper.CrashReportingKt;
import com.bridabex.android.helper.DeepLinkHelper;
import com.bridabex.android.helper.TimeUtils;
import com.bridabex.android.model.FolderModel;
import com.bridabex.android.model.object.CustomFolder;
import com.bridabex.android.ui.abstracts.activity.MediaBrowserActivity;
import com.bridabex.android.ui.folder.FolderActivity;
import com.bridabex.android.ui.onboard.AnalyticsOptInActivity;
import com.bridabex.android.util.SchedulerTransformers;

import rx.Observable;

public class MainActivity extends MediaBrowserActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Shared across routing; values put here, such as the now-playing key and the deep link,
     * travel to whichever screen is started.
     */
    private final Bundle extras = new Bundle();
    /**
     * Set on the first routing attempt so a later broadcast or new intent cannot start a second
     * destination.
     */
    private boolean intentHandled;
    /**
     * Latest intent received; the config receiver routes this one when the sync broadcast arrives.
     */
    private Intent pendingIntent;
    private AppPrefHelper prefs;

    private final BroadcastReceiver remoteConfigReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fired by the remote config loaded broadcast; if routing already happened,
            // routeIntent returns at once because intentHandled is set.
            routePendingIntent();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = AppPrefHelper.getInstance(this);
        reportStartupTime();

        try {
            // A failure to bump the launch count is logged and startup continues; the count feeds
            // the mode 0 onboarding check.
            prefs.iterateLaunchCount();
        } catch (Exception e) {
            CrashReportingKt.logException(this, e);
        }

        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pendingIntent = intent;
        // Before the first sync only the splash is shown; pendingIntent is kept so
        // routePendingIntent can route it when the broadcast fires.
        if (!prefs.getRemoteConfigSyncedOnce()) {
            setContentView(R.layout.view_splash);
        } else {
            routeIntent(pendingIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the
        // activity is in the foreground.
        unregisterLocalReceiver(remoteConfigReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerLocalReceiver(remoteConfigReceiver,
                new IntentFilter("com.bridabex.android.REMOTE_CONFIG_LOADED"));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        timber.log.Timber.w("Google API connection failed: %s", connectionResult);
    }

    private void reportStartupTime() {
        long elapsed = System.currentTimeMillis() - TimeUtils.getHourMillis();
        BridaBexApp.getServiceHelper().trackStartupTime(elapsed);
    }

    public void routePendingIntent() {
        routeIntent(pendingIntent);
    }

    private void routeIntent(Intent intent) {
        if (intentHandled) {
            return;
        }
        // Marked before any work, so a second call made while the async branch is still running
        // returns early.
        intentHandled = true;
        // A true result means handleIntent has started, or will start, the destination itself; the
        // intent is still passed to the superclass.
        if (handleIntent(intent)) {
            super.onNewIntent(intent);
            return;
        }
        // zip pairs the first value from each source, so the subscriber gets one deep link,
        // possibly null, together with the onboarding flag.
        Observable.zip(resolveDeepLink(intent), needsAnalyticsOptIn(), androidx.core.util.Pair::new)
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe(pair -> {
                    String deepLink = (String) pair.first;
                    boolean doneOnboarding = (Boolean) pair.second;

                    // If the launch intent carried the now-playing key, it is forwarded through
                    // extras to the next screen.
                    if (intent.getExtras() != null &&
                            intent.getExtras().containsKey(getString(R.string.open_nowplaying))) {
                        extras.putInt(getString(R.string.open_nowplaying), 0);
                    }

                    // A false flag from needsAnalyticsOptIn skips opt-in: a deep link, if any, is
                    // opened directly, otherwise home. A true flag passes the deep link, possibly
                    // null, inside extras to the opt-in screen.
                    if (!doneOnboarding) {
                        if (deepLink != null) {
                            DeepLinkHelper.create(this).processDeepLink(deepLink);
                        } else {
                            HomeActivity.start(this, extras);
                        }
                    } else {
                        extras.putString(getString(R.string.launch_arg_deeplink), deepLink);
                        AnalyticsOptInActivity.start(this, extras);
                    }

                    // Runs after either branch, so this launcher closes once it has started the
                    // next screen.
                    finish();
                });
    }

    private Observable<String> resolveDeepLink(Intent intent) {
        return Observable.create((Observable.OnSubscribe<String>) emitter -> {
            String deepLink = null;
            // Deep links are resolved only when the activity was not relaunched from recents and
            // the intent has an action. A MAIN intent with data goes through the dynamic link
            // lookup, a VIEW intent with data uses its URI string as is, and anything else yields
            // null.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0
                    && intent.getAction() != null) {
                if (intent.getAction().contentEquals(Intent.ACTION_MAIN)
                        && intent.getData() != null) {
                    // toBlocking holds the subscribing thread until the dynamic link lookup emits
                    // its single value.
                    deepLink = (String) fetchDynamicLink().toBlocking().first();
                } else if (intent.getAction().contentEquals(Intent.ACTION_VIEW)
                        && intent.getData() != null) {
                    deepLink = intent.getData().toString();
                }
            }
            emitter.onNext(deepLink);
            emitter.onCompleted();
        });
    }

    private Observable<String> fetchDynamicLink() {
        return Observable.create((Observable.OnSubscribe<String>) emitter -> {
            Task<com.google.firebase.dynamiclinks.PendingDynamicLinkData> task = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent());
            // Both listeners stay registered until the lookup ends, so a value is always emitted.
            task.addOnSuccessListener(dynamicLinkData -> {
                // A successful lookup with no link data gives null, the same as a failure, so
                // callers treat both as no deep link.
                emitter.onNext(dynamicLinkData != null ? dynamicLinkData.getLink().toString() : null);
                emitter.onCompleted();
            });
            task.addOnFailureListener(e -> {
                CrashReportingKt.logExceptionToApp(e);
                emitter.onNext(null);
                emitter.onCompleted();
            });
        });
    }

    private Observable<Boolean> needsAnalyticsOptIn() {
        return Observable.create((Observable.OnSubscribe<Boolean>) emitter -> {
            boolean doOnboard = false;
            try {
                // -1: never onboard, 1: always onboard, 0: onboard on first launch or until done
                int forceOnboadingMode = prefs.getForceOnboarding();
                // Example: mode 0 on launch 1 gives true even if onboarding is done; mode 0 on
                // launch 5 with onboarding done gives false; mode 1 gives true; any value other
                // than -1, 0 or 1 gives false.
                if (forceOnboadingMode != -1) {
                    if (forceOnboadingMode == 0) {
                        doOnboard = (prefs.getLaunchCount() == 1 || !prefs.isOnboardingDone());
                    } else {
                        doOnboard = (forceOnboadingMode == 1);
                    }
                }
            } catch (Exception e) {
                emitter.onError(e);
            } finally {
                emitter.onNext(doOnboard);
                emitter.onCompleted();
            }
        });
    }

    private boolean handleIntent(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return false;
        }
        // A play-episode action opens home with keys that open now playing and start playback,
        // bypassing the deep link and onboarding checks.
        if (action.contentEquals("com.bridabex.android.intent.PLAY_EPISODE")) {
            Bundle localExtras = new Bundle();
            localExtras.putInt(getString(R.string.open_nowplaying), 0);
            localExtras.putInt(getString(R.string.open_startplayback), 0);

            HomeActivity.start(this, localExtras);
            finish();
            return true;
        }
        // Folder links are VIEW intents whose path has a "filters" segment; parseId reads the last
        // segment, so ".../filters/42" gives 42, and a non-numeric segment returns false and lets
        // normal routing continue.
        boolean hasFolders = intent.getData() != null
                && intent.getData().getPathSegments().contains("filters");
        if (action.contentEquals(Intent.ACTION_VIEW) && hasFolders) {
            long folderId;
            try {
                folderId = ContentUris.parseId(intent.getData());
            } catch (NumberFormatException e) {
                return false;
            }
            FolderModel.getInstance(this)
                    .getFolder(folderId)
                    .compose(SchedulerTransformers.newThreadToMain())
                    .subscribe(folder -> {
                        // Only custom folders open the folder screen; any other folder, or a load
                        // error, falls back to home.
                        if (folder instanceof CustomFolder) {
                            FolderActivity.start(this, folder.getId());
                        } else {
                            HomeActivity.start(this);
                        }
                        finish();
                    }, error -> {
                        timber.log.Timber.w(error, "Unable to load folder");
                        HomeActivity.start(this);
                        finish();
                    });
            // Returns true before the folder load finishes; the subscriber navigates and finishes
            // later.
            return true;
        }
        return false;
    }
}
