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

}
