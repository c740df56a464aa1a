/*
 * Fragment for a show's about tab, listing its description, stats and a starting episode through
 * ShowAboutAdapter. Data arrives through showShow, setStats and setEpisodes. A pull-to-refresh
 * only posts a reload event, and the spinner keeps running until the next showShow.
 */
package com.bridabex.android.ui.show;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bridabex.android.R;
import com.bridabex.android.model.EpisodeModel;
import com.bridabex.android.model.object.Episode;
import com.bridabex.android.model.object.Podcast;
import com.bridabex.android.ui.show.ShowDetails.ShowStats;

public class AboutFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.episodes) RecyclerView mRecyclerView;
    @BindView(R.id.refresh) SwipeRefreshLayout mRefresh;

    EpisodeModel settings;
    Podcast show;
    ShowAboutAdapter adapter;
    Unbinder unbinder;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_sublist_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        settings = EpisodeModel.getInstance(getActivity());
        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is created only here, so setStats and setEpisodes must not run before
        // onViewCreated.
        adapter = new ShowAboutAdapter();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
        mRefresh.setOnRefreshListener(this);
    }

    void showShow(Podcast show) {
        // If isAdded() is false, the show is dropped and the refresh spinner is left as it was.
        if (isAdded()) {
            mRefresh.setRefreshing(false);
            this.show = show;
            // Only the description reaches the adapter here; stats and the episode come through
            // their own setters.
            adapter.setDescription(this.show.getDescription());
        }
    }

    /**
     * Like setEpisodes, this forwards straight to the adapter, which then redraws the whole list.
     */
    void setStats(ShowStats stats) {
        adapter.setStats(stats);
    }

    void setEpisodes(Episode episode) {
        adapter.setEpisodes(episode);
    }

    /**
     * Posts ReloadEvent(true) instead of reloading here; the spinner stops only when showShow
     * runs.
     */
    @Override public void onRefresh() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.bridabex.android.ui.eventbus.Event.ReloadEvent(true));
    }

    /**
     * Needs the bound views, so it must be called after onCreateView.
     */
    public void setRefreshEnabled(boolean refreshEnabled) {
        mRefresh.setEnabled(refreshEnabled);
    }
}
