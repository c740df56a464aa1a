/*
 * Shows a profile list whose adapter is fed by two cursor loaders: loader 1 reports how many shows
 * are followed, and loader 0 supplies the history rows. A content observer on the database URI
 * restarts the history loader on each change. The observer and the EventBus subscription are
 * attached only between onResume and onPause. Taps are routed by view holder class to the filter
 * screen, the playlist, episode details or the show page, and a see-all event opens the history
 * screen.
 */
package com.bridabex.android.ui.main.profile;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridabex.android.R;
import com.bridabex.android.database.DatabaseContract;
import com.bridabex.android.store.HistoryStore;
import com.bridabex.android.store.ShowStore;
import com.bridabex.android.ui.MediaControllerActivity;
import com.bridabex.android.ui.filter.FilterActivity;
import com.bridabex.android.ui.playlist.PlaylistActivity;
import com.bridabex.android.ui.show.ShowActivity;
import com.bridabex.android.ui.view.DividerItemDecoration;
import com.bridabex.android.ui.view.animator.CustomItemAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileFragment extends Fragment implements ProfileAdapter.ItemClickListener {

    ProfileAdapter adapter;
    @BindView(R.id.list)
    RecyclerView mRecycler;

    /**
     * The Handler is created with the fragment, so change callbacks are posted to that thread's
     * looper rather than run on the thread that reported the change.
     */
    private final ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // The one-argument form forwards here, so both kinds of notification share the single
            // restart path below.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // A change can arrive after the fragment is detached, when getLoaderManager() is not
            // usable, so the restart is skipped then; id 0 must stay equal to the history loader's
            // id in onCreateView.
            if (isAdded())
                getLoaderManager().restartLoader(0, null, historyCallbacks);
        }

    };

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override   public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ProfileAdapter(this);
        // The cast picks the String overload of setFilter, which a bare null would leave
        // ambiguous.
        adapter.setFilter((String)null);
    }

    @Override   public void onPause() {
        super.onPause();
        // Observer and EventBus registration mirror onResume, so history reloads and see-all
        // events are handled only while the fragment is resumed.
        getContext().getContentResolver().unregisterContentObserver(contentObserver);
        EventBus.getDefault().unregister(this);
    }

    @Override   public void onResume() {
        super.onResume();
        // With notifyForDescendants true, a change to any URI under CONTENT_URI also triggers the
        // observer, not just the root URI itself.
        getContext().getContentResolver().registerContentObserver(DatabaseContract.CONTENT_URI, true /*notifyForDescendants*/, contentObserver);
        EventBus.getDefault().register(this);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile, container, false /*attachToRoot*/);
        ButterKnife.bind(this, root);

        mRecycler.addItemDecoration(new DividerItemDecoration(getContext()));
        mRecycler.setAdapter(adapter);
        mRecycler.setItemAnimator(new CustomItemAnimator());

        // Loader ids are 1 for followed shows and 0 for history; initLoader reuses an existing
        // loader with the same id, so recreating the view does not start new queries.
        getLoaderManager().initLoader(1, null, showsCallbacks);
        getLoaderManager().initLoader(0, null, historyCallbacks);

        return root;
    }

    private LoaderManager.LoaderCallbacks<Cursor> showsCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return ShowStore.getInstance().createFollowedShowsLoader();
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Only the row count is used, and it becomes the adapter's followed-show count.
            adapter.setShowCount(data.getCount());
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> historyCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The cursor is handed to the adapter, which takes its place in swapHistoryCursor; the
            // meaning of the true argument is set by HistoryStore.
            return HistoryStore.getInstance().createHistoryLoader(true);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            adapter.swapHistoryCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    @Override public void onItemClick(ProfileAdapter.ProfileItemViewHolder viewHolder) {
        // Exact class comparison is used, so a subclass of one of these holders matches no branch
        // and the tap is ignored.
        if (viewHolder.getClass() == ProfileAdapter.ShowsViewHolder.class) {
            new FilterActivity.Builder(getActivity())
                    .setTagPrefix("SHOWS_I_FOLLOW")
                    .setDurationPref(R.string.episode_duration_all)
                    .setEpisodeFromPref(R.string.episode_from_all)
                    .setTitleRes(R.string.shows_you_follow)
                    .setGroupByShows(true)
                    .show();
        } else if (viewHolder.getClass() == ProfileAdapter.PlaylistViewHolder.class) {
            PlaylistActivity.launch(getActivity());
        } else if (viewHolder.getClass() == ProfileAdapter.HistoryViewHolder.class) {
            ProfileAdapter.HistoryViewHolder historyHolder = (ProfileAdapter.HistoryViewHolder)viewHolder;
            // The cast needs the host activity to be a MediaControllerActivity, otherwise this
            // throws ClassCastException.
            MediaControllerActivity.showEpisodeDetails((MediaControllerActivity)getActivity(), historyHolder.getEpisodeId());
        }
    }

    @Override public void onHistoryClick(ProfileAdapter.HistoryViewHolder viewHolder) {
        ShowActivity.launch(getActivity(), viewHolder.getShowId(), viewHolder.getShowFlag());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeeAllHistoryEvent(ProfileAdapter.SeeAllHistoryEvent event) {
        // Delivered on the main thread, and only while the fragment is registered between onResume
        // and onPause.
        HistoryActivity.start(getContext());
    }
}
