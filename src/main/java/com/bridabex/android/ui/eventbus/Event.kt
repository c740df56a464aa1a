package com.bridabex.android.ui.eventbus

/**
 * EventBus events of the screens; each nested class is its own event type. Events that carry the
 * same data as a class in event/ are that class instead.
 */
class Event {
    class AddShow
    class RemoveShow(val podcastId: Long)
    class OpenShows
    class HearmarkAddedEvent
    class HearmarkNoteAddedEvent
    class EnterActionModeEvent(val fromButton: Boolean)
    class FeaturedOpmlRefreshEvent
    class NowPlayingUpdateEvent
    class QueueFirstSwipeEvent
    class DisplayFullShowDescriptionEvent
    class DisplayPodcardDialogEvent
    class ShowTipDialogEvent
    class ReloadEvent(val fullSync: Boolean)
    class EpisodeInfoEvent
}
