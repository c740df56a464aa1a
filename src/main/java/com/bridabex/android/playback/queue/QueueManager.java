/*
 * A process-wide singleton that owns the single EpisodeQueue, applies enqueue, dequeue, requeue,
 * reorder and play-marking to it, and after each change culls the queue and pushes a QueueUpdate
 * into a serialized subject. Updates are saved through QueueStore on an io thread, get their
 * MediaSession queue items rebuilt, and return on the main thread. There the session listener
 * hears every update, but UI listeners hear one only when the count of pending counted updates
 * drops to zero. Construction blocks until the stored queue and the in-house ad ids have loaded;
 * later culls drop those ad ids from the queue.
 */
package com.bridabex.android.playback.queue;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.bridabex.android.database.DatabaseContract;
import com.bridabex.android.model.DownloadModel;
import com.bridabex.android.model.EpisodeModel;
import com.bridabex.android.model.QueueStore;
import com.bridabex.android.model.object.Episode;
import com.bridabex.android.playback.EpisodeMetadataFactory;
import com.bridabex.android.util.SchedulerTransformers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

import rx.schedulers.Schedulers;

public class QueueManager {

    /**
     * QUEUE_CACHE_SIZE is the number of entries cullQueue keeps from the cursor onward, and
     * enqueueEpisode refuses new entries once the queue holds this plus 3, i.e. 53;
     * BACK_CACHE_SIZE is the number kept before the cursor.
     */
    public static final int QUEUE_CACHE_SIZE = 50;
    public static final int BACK_CACHE_SIZE = 3;
    /**
     * Replaced by the stored queue during construction, before the first update is sent.
     */
    private EpisodeQueue queue;
    private static QueueManager instance;

    private QueueListener sessionListener;
    /**
     * Receive the queue only when pendingSaves falls to zero after a counted update.
     */
    private ArrayList<QueueListener> uiListeners;
    /**
     * Filled once with the ids of in-house ads and passed to cullQueue as ids to drop from the
     * queue.
     */
    private ArrayList<Long> episodeIds;

    /**
     * Subscribed to in the constructor; producers push through serializedRequests, so onNext calls
     * from different threads are delivered one at a time.
     */
    private final rx.subjects.PublishSubject<QueueUpdate> requests = rx.subjects.PublishSubject.create();
    private final rx.subjects.Subject<QueueUpdate, QueueUpdate> serializedRequests = requests
            .toSerialized();

    /**
     * Incremented for each counted update and decremented as each result arrives on the main
     * thread. For three quick enqueues it goes 3, 2, 1, 0, and UI listeners are told only at 0,
     * with the last result.
     */
    private int pendingSaves = 0;


    /**
     * The pipeline is subscribed before the final notifyQueueChanged, so the initial update is
     * delivered to the listeners.
     */
    private QueueManager(Context context) {
        queue = new EpisodeQueue();
        uiListeners = new ArrayList<>();
        episodeIds = new ArrayList<>();

        final QueueStore queueStore = QueueStore.getInstance(context);

        // Each update is saved with QueueStore, then has its MediaSession queue items rebuilt,
        // before the result reaches the listeners below; if either step fails, the update reaches
        // them as it is.
        requests
                .observeOn(Schedulers.io())
                .flatMap(req -> queueStore.saveQueue(req)
                        .flatMap(saved -> loadQueueItems(context, saved))
                        .onErrorResumeNext(error -> {
                            Timber.e(error, "Error saving the queue");
                            return rx.Observable.just(req);
                        }))
                .onBackpressureBuffer()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    EpisodeQueue pendingQueue = res.queue;
                    if (res.countChange) {
                        pendingSaves = Math.max(pendingSaves - 1, 0);
                        if (pendingSaves == 0) {
                            notifyUiListeners(pendingQueue);
                        }
                    }
                    notifySessionListener(pendingQueue);
                }, error -> Timber.e(error, "Error saving the queue"));


        // Blocks the calling thread until the stored queue has emitted, and keeps its first value.
        queue = queueStore.loadQueue().toBlocking().first();

        // single() blocks and expects exactly one list.
        List<Episode> inhouse = EpisodeModel.getInstance(context).getInHouseAds().toBlocking().single();
        for (Episode episode : inhouse) {
            episodeIds.add(episode.getId());
        }

        // Culls the loaded queue against the ad ids and sends one counted update.
        notifyQueueChanged(true);
    }

    /**
     * Lazy creation under the class lock; only the context from the first call reaches the
     * constructor and the lambdas in the pipeline.
     */
    public static synchronized QueueManager getInstance(Context context) {
        if (instance == null)
            instance = new QueueManager(context);
        return instance;
    }

    /**
     * Gives -1 when nothing is current, because indexOfEpisode returns -1 for the -1 id.
     */
    public int getCurrentIndex() {
        return queue.indexOfEpisode(queue.getCurrentEpisodeId());
    }

    public List<Long> getUpcomingEpisodeIds() {
        return queue.getUpcoming();
    }

    /**
     * Returns true when the cursor moved; neither move calls notifyQueueChanged, so the move is
     * not saved or broadcast from here.
     */
    public boolean moveToNext() {
        return queue.moveToNext() != -1;
    }

    public boolean moveToPrevious() {
        return queue.moveToPrevious() != -1;
    }

    /**
     * The queue item id is the episode id itself.
     */
    private MediaSessionCompat.QueueItem toQueueItem(Context context, long episodeId) {
        Uri contentUri = DatabaseContract.buildEpisodeUri(episodeId);
        return new MediaSessionCompat.QueueItem(EpisodeMetadataFactory.fromUri(context, contentUri).getDescription(), episodeId);
    }

    public boolean isUpcoming(long episodeId) {
        return queue.isAfterCurrent(episodeId);
    }

    public List<Long> getEpisodeIds() {
        return queue.getEpisodeIds();
    }

    /**
     * The item is built only when subscribed, so the metadata lookup runs on whichever scheduler
     * the subscriber picks.
     */
    private rx.Observable<MediaSessionCompat.QueueItem> fetchQueueItem(final Context context, final long id) {
        return rx.Observable.create(subscriber -> {
            subscriber.onNext(toQueueItem(context, id));
            subscriber.onCompleted();
        });
    }

    /**
     * Rebuilds the update's queue items from episode metadata in the order the factory returns it,
     * reads each episode id from the metadata extra, stores the items on that queue and re-emits
     * the same request.
     */
    @SuppressLint("WrongConstant")
    private rx.Observable<QueueUpdate> loadQueueItems(final Context context, final QueueUpdate request) {
        return rx.Observable.create(subscriber -> {

            Timber.d("toQueueItems start");
            final EpisodeQueue queue = request.queue;
            final List<Long> ids = queue.getEpisodeIds();

            final List<MediaMetadataCompat> metadataList = EpisodeMetadataFactory.fromEpisodeIds(context, ids);

            final List<MediaSessionCompat.QueueItem> queueItems = new ArrayList<>(metadataList.size());

            for (MediaMetadataCompat metadata : metadataList) {
                long episodeId = metadata.getLong("com.bridabex.android.EPISODE_ID");
                queueItems.add(new MediaSessionCompat.QueueItem(metadata.getDescription(), episodeId));
            }

            queue.setQueueItems(queueItems);

            subscriber.onNext(request);
            Timber.d("toQueueItems end");
            subscriber.onCompleted();
        });
    }


    /**
     * A new listener receives the current queue at once, without waiting for the next update.
     */
    public void addUiListener(Context context, QueueListener newUiListener) {
        if (newUiListener != null) {
            this.uiListeners.add(newUiListener);
            newUiListener.onQueueChanged(this.queue);
        }
    }

    public void removeUiListener(final QueueListener uiListenerToBeRemoved) {
        if (uiListenerToBeRemoved != null) {
            uiListeners.remove(uiListenerToBeRemoved);
        }
    }

    /**
     * Receives the queue carried by the update, which for updates built here is the live queue
     * object.
     */
    private void notifyUiListeners(EpisodeQueue queueCopy) {
        Timber.d("Broadcasting queue change to UI listeners");
        for (QueueListener listener : uiListeners) {
            listener.onQueueChanged(queueCopy);
        }
    }

    public long getCurrentEpisodeId() {
        return queue.getCurrentEpisodeId();
    }

    /**
     * ContentUris.parseId takes the id from the last path segment of the Uri.
     */
    public void enqueueEpisode(Context context, Uri episodeUri, int queueAction, boolean front) {
        enqueueEpisode(context, ContentUris.parseId(episodeUri), queueAction, front);
    }

    /**
     * Does nothing when the queue already holds 53 or more ids, or when the episode is already
     * current; with front set, insertEpisode makes the new episode current.
     */
    public void enqueueEpisode(Context context, long episodeId, int queueAction, boolean front) {
        Timber.d("Enqueuing %d %d", episodeId, queueAction);
        if (queue.getEpisodeIds().size() >= QUEUE_CACHE_SIZE + 3) {
            Timber.d("Queue is full!");
            return;
        }

        // The index is -1 when nothing is current; insertEpisode clamps a negative target to 0.
        int index = getCurrentIndex();
        if (queue.getCurrentEpisodeId() == episodeId) {
            Timber.d("Episode %d is already in the queue and marked as playing", episodeId);
            return;
        }

        switch (queueAction) {
            case -4:
                // at the current position
                queue.insertEpisode(episodeId, index, front);
                break;
            case -3:
                // at the end of the queue
                queue.insertEpisode(episodeId, queue.size(), front);
                break;
            case -2:
                // right after the current episode, or at its place if already before it
                if (queue.isBeforeCurrent(episodeId)) {
                    queue.insertEpisode(episodeId, index, front);
                } else {
                    queue.insertEpisode(episodeId, index + 1, front);
                }
                break;
            // Other actions are offsets from the current index, e.g. current 2 with action 1
            // inserts at 3.
            default:
                queue.insertEpisode(episodeId, index + queueAction, front);
        }

        // A download is started only for entries that do not become current, and only when offline
        // listening is on; errors are only logged.
        if (!front) {
            DownloadModel downloadModel = DownloadModel.getInstance(context);
            if (downloadModel.isOfflineListeningEnabled()) {
                EpisodeModel.getInstance(context)
                        .getEpisode(episodeId)
                        .flatMap(downloadModel::downloadEpisode)
                        .compose(SchedulerTransformers.ioToMain())
                        .subscribe(l -> Timber.d("Queued episode %d requested to download %d", episodeId, l), e ->
                                Timber.e(e, "Error downloading queued episode %d", episodeId));
            }
        }

        notifyQueueChanged(true);
    }

    public void dequeueEpisode(Uri episodeUri) {
        dequeueEpisode(ContentUris.parseId(episodeUri));
    }

    /**
     * A counted update, so UI listeners hear of the removal once pending saves drain.
     */
    public void dequeueEpisode(long episodeId) {
        Timber.d("Dequeueing %d", episodeId);
        queue.removeEpisode(episodeId);
        notifyQueueChanged(true);
    }

    public void requeueEpisode(Uri episodeUri, int queueAction) {
        requeueEpisode(ContentUris.parseId(episodeUri), queueAction);
    }

    /**
     * The index is floored at 0 and the episode never becomes current, e.g. current 4 with action
     * 2 inserts at 6. The update is not counted, so only the session listener hears of it.
     */
    public void requeueEpisode(long episodeId, int queueAction) {
        Timber.d("Requeueing %d", episodeId);
        int index = Math.max(0, getCurrentIndex());
        queue.insertEpisode(episodeId, index + queueAction, false);
        notifyQueueChanged(false);
    }

    /**
     * Replaces the order wholesale while the cursor keeps its numeric index, so afterwards it can
     * point to a different episode.
     */
    public void reorderQueue(long[] episodeIds) {
        Timber.d("Total queue reorder %s", Arrays.toString(episodeIds));
        queue.setEpisodeIds(episodeIds);
        notifyQueueChanged(false);
    }


    public void markEpisodeAsPlaying(Context context, Uri episodeUri) {
        markEpisodeAsPlaying(context, ContentUris.parseId(episodeUri));
    }


    /**
     * The queue item fetched afterwards is only logged, not stored.
     */
    public void markEpisodeAsPlaying(Context context, long episodeId) {
        Timber.d("Marking episode as playing %d", episodeId);
        queue.setCurrentEpisode(episodeId);
        notifyQueueChanged(true);

        fetchQueueItem(context, episodeId)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(nowPlayingFromQueue -> Timber.d("On now playing changed"), throwable -> Timber.e(throwable, "Error in markEpisodeAsPlaying"));
    }

    /**
     * Culling happens before the update is built, so the saved queue is the culled one;
     * pendingSaves is raised before onNext, so the count already covers this update when its
     * result is handled.
     */
    private void notifyQueueChanged(boolean countChange) {
        queue.cullQueue(episodeIds);

        if (countChange) {
            pendingSaves++;
        }
        serializedRequests.onNext(new QueueUpdate(queue, countChange));
    }

    /**
     * Holds a single session listener, replaces any earlier one and sends it the current queue at
     * once.
     */
    public void setSessionListener(Context context, QueueListener sessionListener) {
        if (sessionListener != null) {
            this.sessionListener = sessionListener;
            this.sessionListener.onQueueChanged(this.queue);
        }
    }

    /**
     * Any non-null argument clears the listener, whichever listener is currently set.
     */
    public void clearSessionListener(final QueueListener sessionToBeRemoved) {
        if (sessionToBeRemoved != null) {
            sessionListener = null;
        }
    }

    private void notifySessionListener(EpisodeQueue queueCopy) {
        Timber.d("Broadcasting queue change to mediacontroller");
        if (sessionListener != null) {
            sessionListener.onQueueChanged(queueCopy);
        }
    }

    public interface QueueListener {
        void onQueueChanged(EpisodeQueue queue);
    }

    /**
     * countChange says whether this update counts toward pendingSaves and so can reach the UI
     * listeners.
     */
    public class QueueUpdate {

        public EpisodeQueue queue;

        public boolean countChange;

        QueueUpdate(EpisodeQueue queue, boolean countChange) {
            this.queue = queue;
            this.countChange = countChange;
        }
    }

}
