/*
 * Connects the current PlaybackController to a MediaSessionCompat. Progress, buffering, state and
 * metadata callbacks store values in fields and post delayed runnables through PlaybackService,
 * which publish state and metadata to the session while holding this object's lock. Publishing an
 * active state while the session is inactive first requests audio focus; focus changes then pause,
 * resume or duck playback through the session callback. Progress callbacks also cut listening into
 * spans that go to an analytics listener. A static PlaybackInfo records the last episode and state
 * for other code.
 */
package com.bridabex.android.playback.session;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.bridabex.android.R;
import com.bridabex.android.analytics.SessionSpan;
import com.bridabex.android.helper.AnimationUtils;
import com.bridabex.android.helper.UserPrefHelper;
import com.bridabex.android.model.object.Chapter;
import com.bridabex.android.playback.PlaybackController;
import com.bridabex.android.playback.PlaybackService;
import com.bridabex.android.playback.player.ChapterParser;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MediaSessionWrapper implements PlaybackController.ProgressListener, PlaybackController.MetadataListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Created once in the constructor, with a media-button receiver component only when media
     * buttons are enabled.
     */
    private final MediaSessionCompat mediaSession;
    private final MediaButtonReceiver mediaButtonReceiver;
    /**
     * Makes release unregister the receiver only if it was registered, and only once.
     */
    private boolean mediaButtonReceiverRegistered;

    /**
     * Each callback compares its playable with this field, so events from a replaced controller
     * are ignored.
     */
    private PlaybackController currentPlayable;

    private MediaSessionCallback sessionCallback;

    /**
     * Static, so it is shared by all instances; release sets it to null.
     */
    private static PlaybackInfo currentPlaybackInfo;

    private int playbackState = PlaybackStateCompat.STATE_NONE;

    /**
     * Bitmask from onSeekable, with seek, skip and speed bits cleared for ads; it also decides
     * which custom buttons are shown.
     */
    private long playbackActions;

    /**
     * Taken from the last path segment of the metadata media id, or -1; it is published as the
     * active queue item id.
     */
    private long episodeId = -1L;

    private AudioManager audioManager;

    private Context context;

    private AudioFocusRequest audioFocusRequest;

    /**
     * position goes into each published state, bufferedPosition into its buffered field, and
     * duration is used only for analytics.
     */
    private long position, bufferedPosition, duration;

    /**
     * Reused across publishes and carries the skip-silence flag.
     */
    private Bundle extras = new Bundle();

    private ChapterParser chapterParser;
    private List<Chapter> chapters = new ArrayList<Chapter>();
    /**
     * The last list given to setQueue.
     */
    private List<MediaSessionCompat.QueueItem> queue;

    private SessionSpan.SessionSpanListener analyticsListener;

    /**
     * Set on a transient loss while pausing was allowed, so the next focus gain resumes playback.
     */
    private boolean pausedByFocusLoss;

    /**
     * Set on a can-duck loss; on gain it is handled before pausedByFocusLoss, which is then left
     * untouched.
     */
    private boolean duckedByFocus;

    /**
     * Set only when the ducking setting makes a can-duck loss pause playback instead of lowering
     * the volume.
     */
    private boolean pausedWhileDucked;

    private String subtitle;

    public static class PlaybackInfo {
        final long episodeId;
        final int state;

        public PlaybackInfo(long episodeId, int state) {
            this.episodeId = episodeId;
            this.state = state;
        }

        public long getEpisodeId() {
            return episodeId;
        }

        public int getState() {
            return state;
        }

        @Override
        public String toString() {
            return "PlaybackInfo{" +
                    "episodeId=" + episodeId +
                    ", state=" + state +
                    '}';
        }
    }

    /**
     * -1 means no span is open; onProgress opens one at the first position it sees.
     */
    private long segmentStart = -1L;
    private long segmentEnd = -1L;

    /**
     * Publishes the stored queue list to the session.
     */
    private final Runnable queueUpdater = new Runnable() {
        @Override
        public void run() {
            mediaSession.setQueue(queue);
        }
    };

    /**
     * Builds and publishes the full playback state while holding this object's lock, so the values
     * written by the synchronized callbacks are read together.
     */
    private final Runnable stateUpdater = new Runnable() {
        @Override
        public void run() {
            Timber.d("Reporting update to media session");
            float speed;
            boolean isSkipSilence;
            synchronized (MediaSessionWrapper.this) {
                // Focus is requested only for states other than NONE and PAUSED, and only while
                // mediaSession.isActive() is false. NONE also passes false to mediaSession.setActive.
                if (playbackState == PlaybackStateCompat.STATE_NONE || playbackState == PlaybackStateCompat.STATE_PAUSED) {
                    if (playbackState == PlaybackStateCompat.STATE_NONE) {
                        mediaSession.setActive(false);
                    }
                } else {

                    if (!mediaSession.isActive()) {
                        int result;

                        if (AnimationUtils.isOreoOrLater()) {
                            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .build();

                            // On Oreo and later the request is kept in a field so release can
                            // abandon that same request. setWillPauseWhenDucked(true) makes the
                            // system pass duck events to onAudioFocusChange instead of lowering
                            // the volume itself.
                            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                    .setWillPauseWhenDucked(true)
                                    .setAcceptsDelayedFocusGain(false)
                                    .setOnAudioFocusChangeListener(MediaSessionWrapper.this)
                                    .setAudioAttributes(playbackAttributes)
                                    .build();
                            result = audioManager.requestAudioFocus(audioFocusRequest);
                        } else {
                            result = audioManager.requestAudioFocus(MediaSessionWrapper.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        }

                        // On refusal sessionCallback.onPause() is called and no playback state is
                        // published in this run.
                        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            Timber.w("Audio focus was not granted");
                            sessionCallback.onPause();
                            return;
                        }

                        mediaSession.setActive(true);
                    }
                }

                // Without a player, speed defaults to 1.0 and skip silence to false.
                if (currentPlayable != null && currentPlayable.getPlayer() != null) {
                    speed = currentPlayable.getPlayer().getSpeed();
                } else {
                    speed = 1.0f;
                }
                if (currentPlayable != null && currentPlayable.getPlayer() != null) {
                    isSkipSilence = currentPlayable.getPlayer().isSkipSilenceEnabled();
                } else {
                    isSkipSilence = false;
                }

                //We have updated the skip silence via player
                extras.putBoolean("com.bridabex.SKIP_SILENCE_SET", isSkipSilence);

                PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
                stateBuilder.setState(playbackState, position, speed);
                stateBuilder.setActions(playbackActions);
                stateBuilder.setBufferedPosition(bufferedPosition);
                stateBuilder.setExtras(extras);

                // Queue items built by QueueManager use episode ids as their ids, so this marks
                // the matching queue entry.
                if (episodeId != -1) {
                    stateBuilder.setActiveQueueItemId(episodeId);
                }

                // Each custom button depends on an action bit, so clearing those bits for ads in
                // onSeekable also hides the hearmark and seek buttons.
                boolean hearmarksEnabled = UserPrefHelper.getInstance(context).getHearmarksEnabled();
                // The hearmark button also needs the speed action bit.
                if (hearmarksEnabled && (playbackActions & PlaybackStateCompat.ACTION_SET_PLAYBACK_SPEED) != 0) {
                    @SuppressLint("RestrictedApi") PlaybackStateCompat.CustomAction hearmarkAction = new PlaybackStateCompat.CustomAction.Builder("com.bridabex.COMMAND_ADD_HEARMARK_ACTION", "Add hearmark", R.drawable.ic_notification_hearmark).build();
                    stateBuilder.addCustomAction(hearmarkAction);
                }
                if ((playbackActions & PlaybackStateCompat.ACTION_REWIND) != 0) {
                    @SuppressLint("RestrictedApi") PlaybackStateCompat.CustomAction skipBackAction = new PlaybackStateCompat.CustomAction.Builder("com.bridabex.COMMAND_SEEK_BACK_ACTION", "Seek back", UserPrefHelper.getInstance(context).getPlaybackSkipBackIncrementDrawable()).build();
                    stateBuilder.addCustomAction(skipBackAction);
                }
                if ((playbackActions & PlaybackStateCompat.ACTION_FAST_FORWARD) != 0) {
                    @SuppressLint("RestrictedApi") PlaybackStateCompat.CustomAction skipAction = new PlaybackStateCompat.CustomAction.Builder("com.bridabex.COMMAND_SEEK_FWD_ACTION", "Seek fwd", UserPrefHelper.getInstance(context).getPlaybackSkipForwardIncrementDrawable()).build();
                    stateBuilder.addCustomAction(skipAction);
                }

                mediaSession.setPlaybackState(stateBuilder.build());
                Timber.d("IS MEDIA SESSION ACTIVE: %s", mediaSession.isActive());
                Timber.d("And we have a queue %s", queue);

            }
        }
    };

    /**
     * Publishes the playable's current metadata, or null to clear the session's metadata when
     * there is no playable.
     */
    private final Runnable metadataUpdater = new Runnable() {
        @Override
        public void run() {
            synchronized (MediaSessionWrapper.this) {
                if (currentPlayable != null) {
                    mediaSession.setMetadata(currentPlayable.getMetadata());
                } else {
                    mediaSession.setMetadata((MediaMetadataCompat) null);
                }
            }
        }
    };

    /**
     * When the ducking setting read here is true, a can-duck loss pauses playback and the
     * following gain resumes it; when false, the volume is ducked and later restored instead.
     */
    @Override
    public synchronized void onAudioFocusChange(int focusChange) {

        boolean processAudioDucking = UserPrefHelper.getInstance(context).getBooleanPrefWithDefaultRes(R.string.setting_key_audio_ducking_disabled, R.string.setting_default_audio_ducking_disabled);


        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (duckedByFocus) {
                    duckedByFocus = false;
                    if (processAudioDucking) {
                        if (pausedWhileDucked && sessionCallback != null) {
                            pausedWhileDucked = false;
                            sessionCallback.onPlay();
                        }
                    } else {
                        if (currentPlayable != null) {
                            currentPlayable.restoreVolume();
                        }
                    }
                } else if (pausedByFocusLoss) {
                    pausedByFocusLoss = false;
                    sessionCallback.onPlay();
                }
                break;
            // The session is deactivated, so the next publish of an active state requests focus
            // again.
            case AudioManager.AUDIOFOCUS_LOSS:
                sessionCallback.onPause();
                mediaSession.setActive(false);
                break;
            // Pauses only if the published state allows pausing, and records that it did so, so
            // only a pause caused here is undone on gain.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if ((mediaSession.getController().getPlaybackState().getActions() & PlaybackStateCompat.ACTION_PAUSE) != 0) {
                    pausedByFocusLoss = true;
                    sessionCallback.onPause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                duckedByFocus = true;
                if (processAudioDucking) {
                    if ((mediaSession.getController().getPlaybackState().getActions() & PlaybackStateCompat.ACTION_PAUSE) != 0) {
                        sessionCallback.onPause();
                        pausedWhileDucked = true;
                    }
                } else {
                    if (currentPlayable != null) {
                        currentPlayable.duckVolume();
                    }
                }
                break;
            default:
                break;
        }
    }

    public static PlaybackInfo getCurrentPlaybackInfo() {
        return currentPlaybackInfo;
    }

    private void resetSegment() {
        segmentStart = -1L;
        segmentEnd = -1L;
    }

    /**
     * Audio focus uses the AudioManager fetched last, and stateUpdater relies on it.
     */
    public MediaSessionWrapper(Context context, String tag, SessionMetadataListener applicationUiMetadataListener) {
        this.context = context;

        mediaButtonReceiver = new MediaButtonReceiver();

        boolean mediaButtonsEnabled = UserPrefHelper.getInstance(context).getMediaButtonsEnabled();

        if (mediaButtonsEnabled) {
            ComponentName mediaButtonReceiverComponent = new ComponentName(context, MediaButtonReceiver.class);

            mediaSession = new MediaSessionWithQueue(context, tag, mediaButtonReceiverComponent, null);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            // Register the @android::Intent.MEDIA_BUTTON intent
            context.registerReceiver(mediaButtonReceiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
            mediaButtonReceiverRegistered = true;
        } else {
            mediaSession = new MediaSessionWithQueue(context, tag, null, null);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        }

        chapterParser = new ChapterParser();

        sessionCallback = new MediaSessionCallback(context, applicationUiMetadataListener);

        mediaSession.setCallback(sessionCallback);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public MediaSessionCompat.Token getSessionToken() {
        return mediaSession.getSessionToken();
    }

    /**
     * Closes the open span at the current position as span type 0.
     */
    public void endSegment() {
        segmentEnd = position;
        sendAnalytics(0, segmentStart, segmentEnd);
        resetSegment();
    }

    /**
     * Publishes NONE with speed 0 directly instead of through stateUpdater, so neither audio focus
     * nor the active flag changes here.
     */
    public void endPlayback() {
        Timber.d("Ending playback");

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setState(PlaybackStateCompat.STATE_NONE, position, 0);
        stateBuilder.setActions(playbackActions);
        mediaSession.setPlaybackState(stateBuilder.build());

        setPlaybackInfo(episodeId, PlaybackStateCompat.STATE_NONE);
    }

    /**
     * On Oreo and later the stored request is abandoned when one exists; otherwise focus is
     * abandoned through this listener.
     */
    public void release() {
        mediaSession.setActive(false);
        mediaSession.release();
        if (AnimationUtils.isOreoOrLater() && audioFocusRequest != null) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        } else {
            audioManager.abandonAudioFocus(this);
        }

        if (mediaButtonReceiverRegistered) {
            context.unregisterReceiver(mediaButtonReceiver);
            mediaButtonReceiverRegistered = false;
        }
        currentPlaybackInfo = null;
    }

    public static void setPlaybackInfo(long episodeId, int state) {
        Timber.d("Setting PlaybackInfo, episode ID %d, state %d", episodeId, state);
        currentPlaybackInfo = new PlaybackInfo(episodeId, state);
    }

    /**
     * Ads are recognized by an advertisement key in the metadata, and seven actions are cleared
     * for them before the state is posted.
     */
    @Override
    public void onSeekable(PlaybackController playable, long actions) {
        if (playable != currentPlayable) {
            return;
        }
        playbackActions = actions;

        if (playable != null && playable.getMetadata() != null && playable.getMetadata().containsKey("android.media.metadata.ADVERTISEMENT")) {
            playbackActions &= ~(PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
            playbackActions &= ~(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
            playbackActions &= ~(PlaybackStateCompat.ACTION_FAST_FORWARD);
            playbackActions &= ~(PlaybackStateCompat.ACTION_REWIND);
            playbackActions &= ~(PlaybackStateCompat.ACTION_SEEK_TO);
            playbackActions &= ~(PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM);
            playbackActions &= ~(PlaybackStateCompat.ACTION_SET_PLAYBACK_SPEED);
        }
        PlaybackService.postDelayed(100L, stateUpdater);
    }

    /**
     * Publishes at once on the calling thread, unlike the state and metadata updates.
     */
    public void setQueue(List<MediaSessionCompat.QueueItem> queueItems) {
        this.queue = queueItems;
        mediaSession.setQueue(this.queue);
    }

    public MediaSessionCompat getMediaSession() {
        return this.mediaSession;
    }

    /**
     * The old controller's listeners are removed first so it stops reporting. Passing null resets
     * state, actions and positions and posts a NONE state. onMetadataChanged is always called
     * afterwards and passes its identity check, which refreshes episodeId and the session
     * metadata.
     */
    public void setPlayable(PlaybackController playable) {
        Timber.d("SETTING NEW PLAYABLE %s", playable);
        resetSegment();

        MediaMetadataCompat metadata = null;

        if (currentPlayable != null) {
            currentPlayable.setProgressListener(null);
            currentPlayable.setMetadataListener(null);
        }
        currentPlayable = playable;
        if (currentPlayable != null) {
            currentPlayable.setMetadataListener(this);
            currentPlayable.setProgressListener(this);
            this.position = playable.getPosition();
        } else {
            playbackState = PlaybackStateCompat.STATE_NONE;
            playbackActions = 0;
            this.position = 0;
            this.bufferedPosition = 0;
            this.duration = 0;
            PlaybackService.postDelayed(100L, stateUpdater);
        }

        if (currentPlayable != null) {
            metadata = currentPlayable.getMetadata();
        }

        onMetadataChanged(currentPlayable, metadata);
    }

    /**
     * Chooses the first chapter with start < position <= end. With chapters 0-60000 and
     * 60000-120000, position 60000 falls in the first one, while position 0 matches no chapter
     * because the start comparison is strict. The title is written into a copy of the metadata.
     */
    private void applyChapterSubtitle(long position, PlaybackController playable) {
        MediaMetadataCompat currentTrack = playable.getMetadata();
        subtitle = null;
        if (chapterParser != null) {
            String encodedChapters = currentTrack.getString("android.media.metadata.CHAPTERS");
            this.chapters = chapterParser.deserializeChapters(encodedChapters);
            if (chapters.size() > 0) {
                for (int i = 0; i < chapters.size(); i++) {
                    Chapter chapter = chapters.get(i);
                    if (chapter.getStartTime() < position && chapter.getEndTime() >= position) {
                        subtitle = chapter.getTitle();
                        break;
                    }
                }
            }
            // subtitle is cleared on each call, so when no chapter covers the position no title
            // is applied.
            if (subtitle != null) {
                MediaMetadataCompat.Builder newTrackBuilder = new MediaMetadataCompat.Builder(currentTrack);
                newTrackBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subtitle);
                playable.setMetadata(newTrackBuilder.build());
            }
        }
    }

    /**
     * Any exception while parsing, such as a missing media id or a last segment that is not a
     * number, gives -1.
     */
    @Override
    public void onMetadataChanged(PlaybackController playable, MediaMetadataCompat metadata) {
        Timber.d("got metadata change in media session wrapper");

        if (playable != currentPlayable) {
            return;
        }

        if (metadata != null) {
            try {
                episodeId = Long.valueOf(Uri.parse(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)).getLastPathSegment());
            } catch (Exception e) {
                episodeId = -1;
            }
        } else {
            episodeId = -1;
        }
        PlaybackService.postDelayed(100L, metadataUpdater);
    }

    /**
     * The chapter subtitle is applied before the state is posted, and PlaybackInfo uses the
     * episodeId from the last metadata change.
     */
    @Override
    public void onStateChanged(PlaybackController playable, int state) {
        Timber.d("GOT NEW STATE %d", state);

        if (playable != currentPlayable) {
            return;
        }

        playbackState = state;

        MediaMetadataCompat currentTrack = currentPlayable.getMetadata();
        if (currentTrack != null) {
            applyChapterSubtitle(currentPlayable.getPosition(), currentPlayable);
        }

        PlaybackService.postDelayed(100L, stateUpdater);
        setPlaybackInfo(episodeId, state);
    }

    /**
     * Duration and span tracking are updated before the identity check, so positions from any
     * playable feed the spans. With a start of 10000 and position 40001, a span of 10 to 40
     * seconds is sent and a new one opens at the next call.
     */
    @Override
    public void onProgress(PlaybackController playable, long position, long duration) {
        Timber.d("got position change in media session wrapper");
        this.duration = duration;
        if (this.segmentStart == -1) {
            segmentStart = position;
        }

        if (position > segmentStart + 30000L) {
            segmentEnd = position;
            sendAnalytics(0, segmentStart, segmentEnd);
            resetSegment();
        }

        if (playable != currentPlayable) {
            return;
        }
        Timber.d("Sending out position %d", position);
        this.position = position;
        PlaybackService.postDelayed(100L, stateUpdater);
    }

    @Override
    public void onBufferedPosition(PlaybackController playable, long bufferedPosition) {
        if (playable != currentPlayable) {
            return;
        }
        this.bufferedPosition = bufferedPosition;
        PlaybackService.postDelayed(100L, stateUpdater);
    }

    /**
     * Sends the listened span up to the current position, then a type 1 span from there to the
     * step-back position, e.g. 90000 to 60000 gives seconds 90 to 60.
     */
    public void skipSegment(long stepBackPosition) {
        segmentEnd = position;
        sendAnalytics(0, segmentStart, segmentEnd);
        sendAnalytics(1, segmentEnd, stepBackPosition);
        resetSegment();
    }


    /**
     * Converts to whole seconds by truncation; with duration 125500 and position 60000, remaining
     * is 65 and dur is 125. Nothing is sent without a listener.
     */
    private void sendAnalytics(int spanType, long segmentStart, long segmentEnd) {
        if (analyticsListener != null) {
            int remaining = (int) ((duration - position) / 1000);
            int dur = (int) duration / 1000;
            analyticsListener.onSpanChanged(new SessionSpan(spanType, (int) (segmentStart / 1000), (int) (segmentEnd / 1000), remaining, dur));
        }
    }

    public void setAnalyticsListener(SessionSpan.SessionSpanListener analyticsListener) {
        this.analyticsListener = analyticsListener;
    }

}
