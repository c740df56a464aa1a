/*
 * Keeps an ordered list of episode ids and a cursor index that marks the current entry, plus a
 * list of MediaSession queue items that is set from outside and never derived here. Insert, remove
 * and cull rebuild the id list and then find the cursor again by looking up the id that was
 * current, so the cursor follows an episode rather than a position. A cursor of -1 means nothing
 * is current, and the getters also return -1 when the cursor lies past the end of the list. Moving
 * forward from -1 starts at index 0.
 */
package com.bridabex.android.playback.queue;

import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public final class EpisodeQueue {

    /**
     * Ids in play order; insertEpisode removes an existing copy before adding, but setEpisodeIds
     * copies the array exactly as given.
     */
    private final List<Long> episodeIds;

    /**
     * Index of the current episode in episodeIds, or -1 for none; setEpisodeIds does not touch it,
     * so it can end up pointing past the end, which the getters treat as none.
     */
    private int currentIndex;

    /**
     * Filled only through setQueueItems and returned as the live list, not a copy.
     */
    private final List<MediaSessionCompat.QueueItem> queueItems;

    public EpisodeQueue() {
        episodeIds = new ArrayList<Long>();
        queueItems = new ArrayList<MediaSessionCompat.QueueItem>();
        currentIndex = -1;
    }

    /**
     * Both the unset case and the stale case give -1, so callers need only one sentinel check.
     */
    public long getCurrentEpisodeId() {
        if (currentIndex == -1)
            return -1;
        if (currentIndex >= episodeIds.size())
            return -1;
        return episodeIds.get(currentIndex);
    }

    /**
     * Returns a copy, so callers cannot change the queue through it.
     */
    public List<Long> getEpisodeIds() {
        return new ArrayList<>(episodeIds);
    }

    boolean isBeforeCurrent(long episodeId) {
        int episodeIndex = indexOfEpisode(episodeId);
        return episodeIndex != -1 && episodeIndex < currentIndex;
    }

    /**
     * With the cursor at -1, upcomingIdx starts at 0 and the whole list counts as upcoming; for
     * ids [5,7,9] with cursor 1 the result is [9].
     */
    List<Long> getUpcoming() {
        List<Long> upcoming = new ArrayList<Long>();
        if (currentIndex >= episodeIds.size()) {
            return upcoming;
        }
        int upcomingIdx = currentIndex + 1;
        while (upcomingIdx < episodeIds.size()) {
            upcoming.add(episodeIds.get(upcomingIdx++));
        }
        return upcoming;
    }

    /**
     * An id that is not in the list makes indexOf return -1 and clears the cursor; a negative id
     * leaves the cursor as it is.
     */
    public void setCurrentEpisode(long episodeId) {
        if (episodeId < 0) {
            return;
        }
        currentIndex = episodeIds.indexOf(episodeId);
    }

    /**
     * The current id is captured before removal so the cursor can be found again after the list
     * shifts.
     */
    public void removeEpisode(long episodeId) {
        if (episodeId < 0) {
            return;
        }
        long currentEpisodeId = -1;
        if (episodeIds.size() > 0 && currentIndex != -1 && currentIndex < episodeIds.size()) {
            currentEpisodeId = episodeIds.get(currentIndex);
        }
        int indexOfEpisode = episodeIds.indexOf(episodeId);
        if (indexOfEpisode > -1) {
            episodeIds.remove(indexOfEpisode);
            // When the current entry is removed, the cursor keeps its index and so lands on the
            // next episode; it steps back only if the removed entry was last, e.g. [5,7,9] at
            // cursor 2, remove 9 gives size 2 and cursor 1 (id 7).
            if (indexOfEpisode == currentIndex) {
                if (currentIndex + 1 >= episodeIds.size())
                    currentIndex--;
            } else if (currentEpisodeId != -1) {
                currentIndex = indexOfEpisode(currentEpisodeId);
            }
        }
    }

    public int size() {
        return episodeIds.size();
    }

    @Override
    public String toString() {
        return "Queue{" +
                "mEpisodeIds=" + episodeIds +
                ", mIndexOfCurrentlyPlaying=" + currentIndex +
                '}';
    }

    /**
     * Linear scan that returns the first match; the Long from the list is unboxed, so values are
     * compared, not references.
     */
    int indexOfEpisode(long episodeId) {
        if (episodeId < 0) {
            return -1;
        }

        for (int i = 0; i < episodeIds.size(); i++) {
            if (episodeIds.get(i) == episodeId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the new current id; at the last entry it returns -1 and leaves the cursor where it
     * is.
     */
    public long moveToNext() {
        if (episodeIds.size() == 0)
            return -1;
        if (currentIndex == -1) {
            currentIndex = 0;
            return getCurrentEpisodeId();
        }
        if (currentIndex + 1 < episodeIds.size()) {
            currentIndex++;
            return getCurrentEpisodeId();
        }
        return -1;
    }

    public List<MediaSessionCompat.QueueItem> getQueueItems() {
        return queueItems;
    }

    public void setEpisodeIds(long[] episodeIds) {
        this.episodeIds.clear();
        for (int i = 0; i < episodeIds.length; i++) {
            long episodeId = episodeIds[i];
            this.episodeIds.add(episodeId);
        }
    }

    public void setQueueItems(List<MediaSessionCompat.QueueItem> items) {
        queueItems.clear();
        queueItems.addAll(items);
    }

    boolean isAfterCurrent(long episodeId) {
        int episodeIndex = indexOfEpisode(episodeId);
        return episodeIndex != -1 && episodeIndex > currentIndex;

    }

    /**
     * With sneakInTheFront the inserted episode becomes current afterwards; otherwise the
     * previously current episode stays current. For [5,7,9] at cursor 1, inserting 5 at index 2
     * with the flag set removes 5, shifts the index to 1, gives [7,5,9] and a cursor of 1.
     */
    public void insertEpisode(long episodeId, int index, boolean sneakInTheFront) {
        if (episodeId < 0) {
            return;
        }
        long currentId = -1;
        if (sneakInTheFront) {
            currentId = episodeId;
        } else if (currentIndex != -1 && episodeIds.size() > 0 && currentIndex < episodeIds.size()) {
            currentId = episodeIds.get(currentIndex);
        }

        int oldIndex = indexOfEpisode(episodeId);
        if (oldIndex != -1) {
            //adjust index due to get need to get rid of the old form
            episodeIds.remove(oldIndex);
            if (oldIndex < index && sneakInTheFront && currentIndex != -1) {
                index--;
            }

        }
        // Clamps into [0, size]; a negative index from a caller with no current episode inserts at
        // the front, and a position past the end appends.
        if (index < 0) {
            index = 0;
        } else if (index > episodeIds.size()) {
            index = episodeIds.size();
        }
        episodeIds.add(index, episodeId);
        // When nothing was current and sneakInTheFront is false, the cursor number is left
        // unchanged.
        if (currentId != -1) {
            currentIndex = indexOfEpisode(currentId);
        }

    }

    /**
     * Returns -1 without moving when nothing is current or the cursor is already at 0.
     */
    long moveToPrevious() {
        if (episodeIds.size() == 0)
            return -1;
        if (currentIndex == -1)
            return -1;
        if (currentIndex - 1 >= 0) {
            currentIndex--;
            return getCurrentEpisodeId();
        }
        return -1;
    }

    /**
     * The target index is the size before any removal, so an id that is already queued is moved to
     * the end by the clamp.
     */
    public void addEpisode(long episodeId) {
        insertEpisode(episodeId, episodeIds.size(), false);
    }

    /**
     * Keeps a window from up to BACK_CACHE_SIZE entries before the cursor to QUEUE_CACHE_SIZE
     * entries from the cursor, and drops ids found in playedEpisodesIds unless they are current.
     * For 60 ids at cursor 10, back is 10, front is 60 and safetyZone is 7, so entries 7 to 59 are
     * filtered. It always returns true.
     */
    boolean cullQueue(List<Long> playedEpisodesIds) {
        int back = currentIndex < episodeIds.size() ? Math.max(currentIndex, 0) : 0;
        int front = Math.min(episodeIds.size(), back + QueueManager.QUEUE_CACHE_SIZE);
        front = Math.min(episodeIds.size(), front);
        int safetyZone = Math.max(back - QueueManager.BACK_CACHE_SIZE, 0);

        long currentEpisodeId = -1;
        if (currentIndex != -1 && currentIndex < episodeIds.size()) {
            currentEpisodeId = episodeIds.get(currentIndex);
        }


        Timber.d("Culling queue, eliminating items 0 to %d", safetyZone - 1);
        List<Long> eligibleForRetention = new ArrayList<>();
        for (int i = safetyZone; i < front; i++) {
            if (!playedEpisodesIds.contains(episodeIds.get(i)) || i == currentIndex) { // prevents removal of the current episode even if it's in the played list
                eligibleForRetention.add(episodeIds.get(i));
            }
        }
        episodeIds.clear();
        episodeIds.addAll(eligibleForRetention);

        // The cursor follows the captured current id into the shortened list; if nothing was
        // current, it keeps its old value.
        if (currentEpisodeId != -1) {
            currentIndex = episodeIds.indexOf(currentEpisodeId);

            if (currentIndex >= episodeIds.size()) {
                currentIndex = episodeIds.size() - 1;
            }
        }

        return true;
    }
}
