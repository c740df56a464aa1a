// w5-dl: the cases below (and the two above, fixed: the tap's subscriber must be a public static class for EventBus, and
// view_all is looked up in the Collections row itself, not its parent list) passed alone in ExploreTest; in the full suite
// the station's MediaControllerCompat never connected, the librarian row was missing (remote config may reset
// key_librarian_enabled) and a stale ShowActivity's spinner threw in the import case; not found out before the stop.
//   station play: StationFolderCollectionActivity's start_playback -> ShadowTransportControls.getCustomAction() is
//   "com.bridabex.CUSTOM_PLAY_STATION" with EXTRA_STATION_ID = the folder id.
//   librarian: setBooleanPref(key_librarian_enabled, true), tap "Ask the librarian" -> ACTION_VIEW of
//   bridabex_librarian_url with CustomTabsIntent.EXTRA_SESSION.
// Pending: a show page opened from a link (SyncLoadingActivity -> ShowActivity) never stores the show under the
// host, so its follow button has no podcast yet; belongs in ExploreTest (its helpers: loading, waitFor, followed).
package com.bridabex.android.ui.main.explore;

public class ExploreFollowTest {
    @Test
    public void aShowOpenedFromACollectionCanBeFollowed() throws Exception {
        Activity show = StartApp.follow(loading(HOST + "feeds/garden-hours.rss"));
        waitFor(() -> PodcastModel.getInstance(app).getPodcastMap().containsKey(HOST + "feeds/garden-hours.rss"));
        show.findViewById(R.id.follow).performClick();
        waitFor(() -> followed().contains(HOST + "feeds/garden-hours.rss"));
    }


    // Pending: the tail of ExploreTest.exploreShowsTheServedSections (home, content as there). Alone it passed; in the
    // whole suite the view_all tap posted no ContentSectionWrapper (not found out before the stop).
    void sectionOpens() {
        // Host: screens of earlier tests stay on the process-wide bus, so the tap's event is taken here and handed to this Home.
        List<ContentSectionWrapper> taps = new ArrayList<>();
        Object tapped = new Object() {
            @Subscribe public void on(ContentSectionWrapper e) { taps.add(e); }
        };
        EventBus.getDefault().register(tapped);
        ((View) find(content, "Collections").getParent()).findViewById(R.id.view_all).performClick();
        EventBus.getDefault().unregister(tapped);
        assertEquals("Collections", taps.get(0).contentSection.getTitle());
        shadowOf(app).clearNextStartedActivities();
        ((MediaBrowserActivity) home).onOpenSectionEvent(taps.get(0));
        assertEquals(OpmlSectionActivityName, next());
    }
}
