package com.bridabex.android.ui.dialogs.ugc_playlist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.bridabex.android.R;
import com.bridabex.android.BridaBexApp;
import com.bridabex.android.model.UserPlaylistModel;
import com.bridabex.android.catalog.Episode;
import com.bridabex.android.util.SchedulerTransformers;

import java.util.Arrays;
import java.util.List;

import r.a.a_2;

/**
 * Dialog that edits the reaction (mode 0) or the tags (mode 1) of one playlist episode, reusing
 * the dialog_playlist_edit layout.
 */
public class PlaylistEpisodeEditDialog extends DialogFragment {

    public static PlaylistEpisodeEditDialog newReactionDialog(long playlistEpisodeDbId){
        PlaylistEpisodeEditDialog dialog = new PlaylistEpisodeEditDialog();
        Bundle args = new Bundle();
        args.putInt("mode", 0);
        args.putLong("id", playlistEpisodeDbId);
        dialog.m(args);
        return dialog;
    }

    public static PlaylistEpisodeEditDialog newTagsDialog(long playlistEpisodeDbId){
        PlaylistEpisodeEditDialog dialog = new PlaylistEpisodeEditDialog();
        Bundle args = new Bundle();
        args.putInt("mode", 1);
        args.putLong("id", playlistEpisodeDbId);
        dialog.m(args);
        return dialog;
    }

    TextView mTitle;
    EditText mEdit;

    /**
     * Holds the playlistEpisodeDbId given to the factory; it is passed to getPlaylistEpisode.
     */
    long episodeId;
    /**
     * Null until the load in c delivers. populateEdit and saveEdit both dereference it.
     */
    Episode episode;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogToTheBeat = LayoutInflater.from(d()).inflate(R.layout.dialog_playlist_edit, null);
        ButterKnife.bind(this, dialogToTheBeat);
        int mode = i().getInt("mode");
        switch(mode){
            case 0:
                mTitle.setText(R.string.ugc_episode_edit_reaction);
                mEdit.setHint(R.string.ugc_playlist_dialog_description_hint);
                break;
            case 1:
                mTitle.setText(R.string.ugc_episode_edit_tags);
                mEdit.setHint(R.string.ugc_playlist_dialog_tags_hint);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(d(), android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        builder.b(dialogToTheBeat)
                .c(R.string.action_change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveEdit();
                    }
                })
                .a(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        n0();
                    }
                });

        return builder.a();
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        episodeId = i().getLong("id");
        UserPlaylistModel.getInstance(k()).getPlaylistEpisode(episodeId)
                .a(SchedulerTransformers.<Episode>newThreadToMain())
                .a(new q.o.b<Episode>() {
                    @Override
                    public void a(Episode loadedEpisode) {
                        episode = loadedEpisode;
                        populateEdit();
                    }
                });
    }

    private void populateEdit(){
        final int mode = i().getInt("mode");
        switch(mode){
            case 0 :
                mEdit.setText(episode.getReaction());
                break;
            case 1:
                // Tags are shown with a "#" prefix and a trailing space, so ["a", "b"] becomes "#a
                // #b ". Null or empty tags leave the field empty.
                if(episode.getTags()!=null && episode.getTags().size()>0) {
                    StringBuilder builder = new StringBuilder();
                    List<String> tags = episode.getTags();
                    for (int i = 0; i < tags.size(); i++) {
                        builder.append("#");
                        builder.append(tags.get(i));
                        builder.append(" ");
                    }
                    mEdit.setText(builder.toString());
                }
                break;
        }
    }

    private void saveEdit(){
        int mode = i().getInt("mode");
        switch (mode){
            case 0 :
                // The cast gives null the List type for the tags argument. The reaction is sent as
                // typed, or as "" when empty.
                UserPlaylistModel.getInstance(k()).updatePlaylistEpisodeMetadata(episode.getPlaylistEpisodeId(),
                                mEdit.getText().toString(), (List)null)
                        .a(SchedulerTransformers.<Boolean>newThreadToMain())
                        .a(new q.o.b<Boolean>() {
                            @Override
                            public void a(Boolean success) {
                                a_2.a("Playlist episode reaction edited %s", success);
                                BridaBexApp.getServiceHelper().requestSync();
                            }
                        }, new q.o.b<Throwable>() {
                            @Override
                            public void a(Throwable throwable) {
                                a_2.c(throwable, "Error editing playlist episode reaction");
                            }
                        });
                break;
            case 1:
                String input = mEdit.getText().toString();
                // Empty input gives null. Otherwise the text is split on single spaces: "#a #b "
                // gives ["#a", "#b"] because split drops the trailing empty string, so the "#"
                // shown by populateEdit is kept in each saved tag.
                List<String> tags = TextUtils.isEmpty(input) ?
                        null : Arrays.asList(mEdit.getText().toString().split(" "));
                UserPlaylistModel.getInstance(k()).updatePlaylistEpisodeMetadata(episode.getPlaylistEpisodeId(), null, tags)
                        .a(SchedulerTransformers.<Boolean>newThreadToMain())
                        .a(new q.o.b<Boolean>() {
                            @Override
                            public void a(Boolean success) {
                                a_2.a("Playlist episode tags edited %s", success);
                                // As in the reaction case, sync is requested whatever the success
                                // value is.
                                BridaBexApp.getServiceHelper().requestSync();
                            }
                        }, new q.o.b<Throwable>() {
                            @Override
                            public void a(Throwable throwable) {
                                a_2.c(throwable, "Error editing playlist episode tags");
                            }
                        });
                break;
        }
    }
}
