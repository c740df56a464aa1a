/*
 * Fragment for a show's episode list, with pull-to-refresh and two swipe actions on each row.
 * onViewCreated builds the ShowContentAdapter, attaches it and wires the swipe handling, and
 * episode rows arrive as a Cursor through showEpisodes. Refresh only posts a reload event, and the
 * spinner stops when showEpisodes next runs. The bound views live from onCreateView until
 * onDestroyView, where they are unbound.
 */
package com.bridabex.android.ui.show;

import android.database.Cursor;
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
import com.bridabex.android.ui.view.swipe.SwipeItemTouchHelperCallback;
import com.bridabex.android.ui.view.swipe.Badge;
import com.bridabex.android.helper.ViewUtilsKt;

public class EpisodesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.episodes) RecyclerView mRecyclerView;
    @BindView(R.id.refresh) SwipeRefreshLayout mRefresh;

    ShowContentAdapter adapter;
    EpisodeModel settings;
    Unbinder unbinder;

    public static EpisodesFragment newInstance() {
        return new EpisodesFragment();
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

        // The adapter takes the RecyclerView itself as well as being set on it. It must exist
        // before setupSwipeActions, which hands it to the swipe callback.
        adapter = new ShowContentAdapter(mRecyclerView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
        mRefresh.setOnRefreshListener(this);

        // Runs last so the list already has its layout manager and adapter when the touch helper
        // is attached.
        setupSwipeActions();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null, so showEpisodes and setRefreshEnabled must
        // only be called while the view exists.
        unbinder.unbind();
    }

    void setupSwipeActions() {

        // The two badges differ only in text, icon and background colour; sizes, text colour and
        // corner radius come from the same resources.
        Badge swipePlayLaterSwipeAction = new Badge.BadgeBuilder()
                .setTextSize(getResources().getDimension(R.dimen.small_text_size))
                .setTextColor(getResources().getColor(android.R.color.white))
                .setText(getString(R.string.inbox_swipe_play_later))
                .setCornerRadius(getResources().getDimension(R.dimen.base_margin))
                .setIcon(ViewUtilsKt.getBitmapFromDrawable(getActivity(), R.drawable.ic_swipe_queue))
                .setBackgroundColor(getResources().getColor(R.color.blue_dark))
                .setIconPadding(getResources().getDimension(R.dimen.quad_margin))
                .setIconSize(getResources().getDimension(R.dimen.swipe_icon_size))
                .build();

        Badge swipeMarkAsHeardAction = new Badge.BadgeBuilder()
                .setTextSize(getResources().getDimension(R.dimen.small_text_size))
                .setTextColor(getResources().getColor(android.R.color.white))
                .setText(getString(R.string.inbox_swipe_mark_as_heard))
                .setCornerRadius(getResources().getDimension(R.dimen.base_margin))
                .setIcon(ViewUtilsKt.getBitmapFromDrawable(getActivity(), R.drawable.ic_swipe_remove))
                .setBackgroundColor(getResources().getColor(R.color.red))
                .setIconPadding(getResources().getDimension(R.dimen.quad_margin))
                .setIconSize(getResources().getDimension(R.dimen.swipe_icon_size))
                .build();

        // The end action is the play-later badge and the start action is the mark-as-heard badge;
        // setCanSwipe(true) turns swiping on for this list.
        SwipeItemTouchHelperCallback callback = new SwipeItemTouchHelperCallback(mRecyclerView, adapter);
        callback.setCanSwipe(true);
        callback.setEndAction(swipePlayLaterSwipeAction);
        callback.setStartAction(swipeMarkAsHeardAction);

        // ItemTouchHelper hooks the callback into the list's touch events, which is what makes the
        // rows swipeable.
        new androidx.recyclerview.widget.ItemTouchHelper(callback)
                .attachToRecyclerView(mRecyclerView);
    }

    /**
     * Posts ReloadEvent(true) instead of reloading here; the spinner keeps running until
     * showEpisodes is called.
     */
    @Override public void onRefresh() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.bridabex.android.ui.eventbus.Event.ReloadEvent(true));
    }

    void showEpisodes(Cursor episodes) {
        // Stops the spinner started by a pull, and does nothing if no refresh was showing.
        mRefresh.setRefreshing(false);

        adapter.updateAllEpisodeCursor(episodes);
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        mRefresh.setEnabled(refreshEnabled);
    }
}
