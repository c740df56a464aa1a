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
import androidx.fragment.app.i_2;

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
import com.bridabex.android.catalog.Episode;
import com.bridabex.android.util.SchedulerTransformers;

import java.util.Arrays;
import java.util.List;

import r.a.a_2;

/**
 * Full-screen dialog that adds one episode, given by id, to the playlist with id 1l, with an
 * optional reaction and space-separated tags.
 */
public class PlaylistAddDialog extends DialogFragment {

    /**
     * Called from dismissAndNotify, either after a successful add or after a sync status change on
     * an episode already in the playlist.
     */
    public interface AddListener {
        void onAdded();
    }

    /**
     * Assigned by PlaylistAddDialog_ViewBinding when ButterKnife.bind runs, and set back to null
     * by its unbind.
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
     * Stays null until the load started in c delivers. addEpisodeToPlaylist, dismissAndNotify and
     * bindEpisode all dereference it.
     */
    private Episode episode;
    private AddListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = LayoutInflater.from(d()).inflate(R.layout.dialog_playlist_add, null);
        ButterKnife.bind(this, view);

        mToolbar.setTitle(d().getString(R.string.ugc_playlist_dialog_title));
        ((AppCompatActivity) d()).setSupportActionBar(mToolbar);
        ActionBar supportActionBar = ((AppCompatActivity) d()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.d(true);
            supportActionBar.g(true);
            // The navigation button reports android.R.id.home, which b(MenuItem) handles with
            // n0().
            supportActionBar.b(R.drawable.ic_close_white_24px);
        }
        g(true);

        return view;
    }

    /**
     * The listener is kept in a field rather than in the arguments Bundle, so a recreated dialog
     * has a null listener and dismissAndNotify skips it.
     */
    public static void newInstance(long episodeId, AddListener listener, i_2 ft){
        PlaylistAddDialog dialog = new PlaylistAddDialog();
        dialog.listener = listener;
        Bundle args = new Bundle();
        // This key must match the one read in c.
        args.putLong("EpisodeId",episodeId);
        dialog.m(args);
        dialog.a(ft, "ADD");
    }


    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.ModalFullscreen);

        long episodeId = i().getLong("EpisodeId");
        EpisodeModel.getInstance(k()).getEpisodeById(episodeId)
                .a(SchedulerTransformers.<Episode>newThreadToMain())
                .a(new q.o.b<Episode>() {
                    @Override
                    public void a(Episode episode) {
                        PlaylistAddDialog.this.episode = episode;
                        bindEpisode();
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so only the items of menu_userplaylist_add show.
        menu.clear();
        d().getMenuInflater().inflate(R.menu.menu_userplaylist_add, menu);
    }

    @Override
    public boolean b(MenuItem item){
        switch(item.getItemId()) {
            case android.R.id.home:
                n0();
                break;
            case R.id.menuaction_apply:
                addEpisodeToPlaylist();
                break;
        }
        // Every item, including unknown ids, is reported as handled.
        return true;
    }

    private void addEpisodeToPlaylist() {
        String reaction = mReaction.getText().toString();
        String tagsString = mTags.getText().toString();
        // Splits on single spaces: "#a #b" gives ["#a", "#b"] and "a  b" gives ["a", "", "b"].
        // Empty input gives null rather than an empty list.
        final List<String> tags = TextUtils.isEmpty(tagsString) ? null : Arrays.asList(tagsString.split(" "));
        final UserPlaylistModel store = UserPlaylistModel.getInstance(k());
        // Requires episode to be loaded already. A null result means the episode is not yet mapped
        // to playlist 1l, so it is added; otherwise only its sync status is considered.
        UserPlaylistModel.getInstance(k()).getPlaylistEpisode(episode.getEpisodeUid(), 1l)
                .a(SchedulerTransformers.<Episode>newThreadToMain())
                .a(new q.o.b<Episode>() {
                    @Override
                    public void a(Episode ep) {
                        if (ep == null) {
                            // The add call takes the podcast uid, so the podcast is looked up from
                            // the episode's podcast id first.
                            PodcastModel.getInstance(k()).getPodcast(episode.getPodcastId())
                                    .b(podcast -> store.addEpisodeToPlaylist(1l, episode.getEpisodeUid(),
                                            podcast.getPodcastUid(), reaction, tags))
                                    .a(SchedulerTransformers.<Boolean>newThreadToMain())
                                    .a(new q.o.b<Boolean>() {
                                        @Override
                                        public void a(Boolean added) {
                                            a_2.a("Episode added %s", added);
                                            // Only a true result dismisses and notifies.
                                            if(added)
                                                dismissAndNotify();
                                            else
                                                onAddFailed();
                                        }
                                    }, new q.o.b<Throwable>() {
                                        @Override
                                        public void a(Throwable throwable) {
                                            a_2.c(throwable, "Error adding show to a playlist");
                                            onAddFailed();
                                        }
                                    });
                        } else {
                            // Already in the playlist: only update it when the sync status changes
                            int status = UserPlaylistModel.computeSyncStatus(ep.getSyncStatus(), 0);
                            if(status != ep.getSyncStatus()) {
                                // Dismiss and notify happen before the status write finishes, so a
                                // later false result reaches onAddFailed after the listener has
                                // already run. When the status is unchanged, nothing happens at
                                // all.
                                dismissAndNotify();
                                store.setEpisodeSyncStatus(episode.getId(), status)
                                        .a(SchedulerTransformers.<Boolean>newThreadToMain())
                                        .a(new q.o.b<Boolean>() {
                                            @Override
                                            public void a(Boolean edited) {
                                                if(!edited)
                                                    onAddFailed();
                                            }
                                        });
                            }
                        }
                    }
                });
    }

    private void onAddFailed() {
    }

    /**
     * Also requests a sync and records a score transaction for the episode, so episode must be
     * non-null here.
     */
    private void dismissAndNotify() {
        n0();
        BridaBexApp.getServiceHelper().requestSync();
        if(listener!=null)
            listener.onAdded();
        UserScoreModel.getInstance(k()).recordEpisodeTransaction(109, episode)
                .a(SchedulerTransformers.newThreadToMain()).f();
    }


    /**
     * Loads the same image URL twice: plainly into mPodcastArt, and into mReferenceArt with a
     * listener that tints it with the image's color.
     */
    private void bindEpisode(){
        mReferenceArt.setImageDrawable(new ColorDrawable(Color.GRAY));
        mEpisodeTitle.setText(episode.getTitle());
        TextFormatKt.formatDuration(mDuration, episode.getDuration());
        TextFormatKt.formatOrdinalPublishDate(mPublishedAt, episode.getPublishedAt());
        mReferenceArt.setImageBitmap(null);
        final String url = episode.getImageUrl();
        CustomRequestBuilder builder = ImageHelper.newRequestBuilder(k());
        builder.intoThumbnailView(mPodcastArt);
        builder.from(url);
        builder.noRoundCorners();
        builder.send();
        builder = ImageHelper.newRequestBuilder(k());
        builder.intoThumbnailView(mReferenceArt);
        builder.from(url);
        builder.withListener(new ImageColorCacheListener(k(), url) {
            @Override
            public void onColorLoaded(int color, int size) {
                a_2.a("Color for %s", episode.getTitle());
                // Keeps the loaded color but sets its alpha to 235 of 255, so 0xFF336699 becomes
                // 0xEB336699.
                int newColor = Color.argb(235, Color.red(color), Color.green(color), Color.blue(color));
                mReferenceArt.setColorFilter(newColor);

            }
        });
        builder.send();
    }

}
