/*
 * Shows a full-screen dialog that loads one episode by id, displays its title, duration, publish
 * date and artwork, and collects a reaction and space-separated tags for adding the episode to
 * playlist 1l. While its view exists, the dialog's toolbar serves as the host activity's support
 * action bar, so the close button and the apply item both arrive through onOptionsItemSelected;
 * onDestroyView hands the bar back. Apply first asks UserPlaylistModel whether the episode is
 * already in that playlist. If it is not, the code resolves the podcast uid and adds the episode;
 * if it is, it recomputes the stored sync status. A successful change ends in dismissAndNotify.
 */
package com.bridabex.android.ui.dialogs.ugc_playlist;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.bridabex.android.R;
import com.bridabex.android.BridaBexApp;
import com.bridabex.android.glide.ImageColorCacheListener;
import com.bridabex.android.helper.ImageHelper;
import com.bridabex.android.helper.ImageHelper.CustomRequestBuilder;
import com.bridabex.android.helper.TextFormatKt;
import com.bridabex.android.model.EpisodeModel;
import com.bridabex.android.model.PodcastModel;
import com.bridabex.android.model.UserPlaylistModel;
import com.bridabex.android.model.UserScoreModel;
import com.bridabex.android.model.object.Episode;
import com.bridabex.android.util.SchedulerTransformers;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class PlaylistAddDialog extends DialogFragment {

    /**
     * Called from dismissAndNotify after the dialog has been dismissed and a sync requested.
     */
    public interface AddListener {
        void onAdded();
    }

    /**
     * The view fields are package-private so PlaylistAddDialog_ViewBinding can assign them during
     * ButterKnife.bind in onCreateView; they are null before that call.
     */
    Toolbar mToolbar;
    ImageView mReferenceArt;
    ImageView mPodcastArt;
    TextView mEpisodeTitle;
    TextView mDuration;
    TextView mPublishedAt;
    EditText mReaction;
    EditText mTags;

    /**
     * Stays null until the load started in onCreate delivers. dismissAndNotify and bindEpisode
     * dereference it; addEpisodeToPlaylist does nothing while it is null.
     */
    private Episode episode;
    /**
     * Set only by newInstance and kept outside the arguments bundle, so a dialog that the
     * FragmentManager recreates by itself has no listener; dismissAndNotify checks for null.
     */
    private AddListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_playlist_add, null);
        ButterKnife.bind(this, view);

        // Installing the dialog's toolbar as the activity's support action bar is what puts the
        // home button and the menu from onCreateOptionsMenu on it. setHasOptionsMenu(true) below
        // is needed for the fragment to receive those menu callbacks at all.
        mToolbar.setTitle(getActivity().getString(R.string.ugc_playlist_dialog_title));
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
            // The navigation button reports android.R.id.home, which onOptionsItemSelected handles with
            // dismiss().
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24px);
        }
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The host's own toolbar, where it has one, is its action bar again.
        ((AppCompatActivity) getActivity()).setSupportActionBar(getActivity().findViewById(R.id.toolbar));
    }

    /**
     * Creates the dialog and shows it at once under the tag "ADD"; nothing is returned. Only
     * episodeId goes into the arguments, and only the arguments survive recreation.
     */
    public static void newInstance(long episodeId, AddListener listener, FragmentManager ft){
        PlaylistAddDialog dialog = new PlaylistAddDialog();
        dialog.listener = listener;
        Bundle args = new Bundle();
        // This key must match the one read in onCreate.
        args.putLong("EpisodeId",episodeId);
        dialog.setArguments(args);
        dialog.show(ft, "ADD");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is built, so it is applied here in onCreate.
        setStyle(STYLE_NORMAL, R.style.ModalFullscreen);

        long episodeId = getArguments().getLong("EpisodeId");
        // The load is asynchronous, and apply is ignored until it delivers. A load error is only
        // logged, so episode stays null and apply never does anything for this dialog.
        EpisodeModel.getInstance(getContext()).getEpisode(episodeId)
                .compose(SchedulerTransformers.<Episode>newThreadToMain())
                .subscribe(new rx.functions.Action1<Episode>() {
                    @Override
                    public void call(Episode episode) {
                        PlaylistAddDialog.this.episode = episode;
                        bindEpisode();
                    }
                }, throwable -> Timber.w(throwable, "Error loading episode"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items the host activity put in the same menu, leaving only the
        // items of menu_userplaylist_add.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_userplaylist_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()) {
            case android.R.id.home:
                dismiss();
                break;
            case R.id.menuaction_apply:
                addEpisodeToPlaylist();
                break;
        }
        // True is returned for every item, including ids that neither case handles.
        return true;
    }

    private void addEpisodeToPlaylist() {
        if (episode == null)
            return;
        String reaction = mReaction.getText().toString();
        String tagsString = mTags.getText().toString();
        // Tags are split on single spaces: "rock jazz" gives ["rock", "jazz"], and an empty field
        // gives null. No "#" is stripped here.
        final List<String> tags = TextUtils.isEmpty(tagsString) ? null : Arrays.asList(tagsString.split(" "));
        final UserPlaylistModel store = UserPlaylistModel.getInstance(getContext());
        // A null result means the episode is not yet mapped to playlist 1l, so it is added;
        // otherwise only its sync status is considered.
        UserPlaylistModel.getInstance(getContext()).getPlaylistEpisode(episode.getEpisodeUid(), 1l)
                .compose(SchedulerTransformers.<Episode>newThreadToMain())
                .subscribe(new rx.functions.Action1<Episode>() {
                    @Override
                    public void call(Episode ep) {
                        if (ep == null) {
                            // The podcast is loaded from the episode's podcast id because the add
                            // call needs the podcast uid.
                            PodcastModel.getInstance(getContext()).getPodcast(episode.getPodcastId())
                                    .flatMap(podcast -> store.addEpisodeToPlaylist(1l, episode.getEpisodeUid(),
                                            podcast.getPodcastUid(), reaction, tags))
                                    .compose(SchedulerTransformers.<Boolean>newThreadToMain())
                                    .subscribe(new rx.functions.Action1<Boolean>() {
                                        @Override
                                        public void call(Boolean added) {
                                            Timber.d("Episode added %s", added);
                                            // Only a true result closes the dialog. A false result
                                            // or an error goes to onAddFailed, and the dialog
                                            // stays open with its input.
                                            if(added)
                                                dismissAndNotify();
                                            else
                                                onAddFailed();
                                        }
                                    }, new rx.functions.Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            Timber.w(throwable, "Error adding show to a playlist");
                                            onAddFailed();
                                        }
                                    });
                        } else {
                            // Already in the playlist: only update it when the sync status changes
                            int status = UserPlaylistModel.computeSyncStatus(ep.getSyncStatus(), 0);
                            // If the status is unchanged, nothing is written and the dialog stays
                            // open.
                            if(status != ep.getSyncStatus()) {
                                // The dialog is dismissed and the listener notified before the
                                // status write is subscribed, so a write that reports false
                                // reaches onAddFailed after the dialog is gone.
                                dismissAndNotify();
                                // The write is keyed by the loaded episode's getId(), not by the
                                // looked-up playlist entry ep.
                                store.setEpisodeSyncStatus(episode.getId(), status)
                                        .compose(SchedulerTransformers.<Boolean>newThreadToMain())
                                        .subscribe(new rx.functions.Action1<Boolean>() {
                                            @Override
                                            public void call(Boolean edited) {
                                                if(!edited)
                                                    onAddFailed();
                                            }
                                        }, throwable -> Timber.w(throwable, "Error setting playlist episode sync status"));
                            }
                        }
                    }
                }, throwable -> Timber.w(throwable, "Error looking up playlist episode"));
    }

    private void onAddFailed() {
    }

    /**
     * Runs in this order: dismiss, request a sync, notify the listener if there is one, then
     * record transaction 109 for the episode. The score result is ignored and its errors are
     * logged. episode must already be loaded, and both callers ensure this because
     * addEpisodeToPlaylist returns early on null.
     */
    private void dismissAndNotify() {
        dismiss();
        BridaBexApp.getServiceHelper().requestSync();
        if(listener!=null)
            listener.onAdded();
        UserScoreModel.getInstance(getContext()).recordEpisodeTransaction(109, episode)
                .compose(SchedulerTransformers.newThreadToMain()).subscribe(score -> { }, Timber::e);
    }


    /**
     * Called once the episode has loaded. Both image views are filled from the same episode image
     * URL, each through its own request builder. The reference art also gets a color listener that
     * tints it.
     */
    private void bindEpisode(){
        mReferenceArt.setImageDrawable(new ColorDrawable(Color.GRAY));
        mEpisodeTitle.setText(episode.getTitle());
        TextFormatKt.formatDuration(mDuration, episode.getDuration());
        TextFormatKt.formatOrdinalPublishDate(mPublishedAt, episode.getPublishedAt());
        mReferenceArt.setImageBitmap(null);
        final String url = episode.getImageUrl();
        CustomRequestBuilder builder = ImageHelper.newRequestBuilder(getContext());
        builder.intoThumbnailView(mPodcastArt);
        builder.from(url);
        builder.noRoundCorners();
        builder.send();
        builder = ImageHelper.newRequestBuilder(getContext());
        builder.intoThumbnailView(mReferenceArt);
        builder.from(url);
        builder.withListener(new ImageColorCacheListener(getContext(), url) {
            @Override
            public void onColorLoaded(int color, int size) {
                Timber.d("Color for %s", episode.getTitle());
                // Keeps the loaded color's RGB and sets alpha to 235 of 255: a color of 0xFF336699
                // gives a filter of 0xEB336699. ImageView.setColorFilter(int) uses SRC_ATOP, so
                // the tint almost fully covers the drawn image.
                int newColor = Color.argb(235, Color.red(color), Color.green(color), Color.blue(color));
                mReferenceArt.setColorFilter(newColor);

            }
        });
        builder.send();
    }

}
