/*
 * Presents an alert dialog that edits one field of a playlist episode entry: its reaction in mode
 * 0 or its tags in mode 1, depending on which factory was used. onCreate loads the entry by the
 * database id in the arguments, and populateEdit fills the edit box, writing tags as "#tag "
 * pieces. The change button calls saveEdit, which parses the box back into the chosen field and
 * sends it to updatePlaylistEpisodeMetadata with null for the other field. It then requests a sync
 * for any delivered result. Both methods use the same "#" and space format, so non-empty tags
 * without spaces survive an unchanged save as they were.
 */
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
import com.bridabex.android.model.object.Episode;
import com.bridabex.android.util.SchedulerTransformers;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class PlaylistEpisodeEditDialog extends DialogFragment {

    /**
     * Mode 0 edits the reaction. The id is a playlist episode database id, loaded through the
     * one-argument getPlaylistEpisode.
     */
    public static PlaylistEpisodeEditDialog newReactionDialog(long playlistEpisodeDbId){
        PlaylistEpisodeEditDialog dialog = new PlaylistEpisodeEditDialog();
        Bundle args = new Bundle();
        args.putInt("mode", 0);
        args.putLong("id", playlistEpisodeDbId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Mode 1 edits the tags. As with the reaction factory, the dialog comes back unshown.
     */
    public static PlaylistEpisodeEditDialog newTagsDialog(long playlistEpisodeDbId){
        PlaylistEpisodeEditDialog dialog = new PlaylistEpisodeEditDialog();
        Bundle args = new Bundle();
        args.putInt("mode", 1);
        args.putLong("id", playlistEpisodeDbId);
        dialog.setArguments(args);
        return dialog;
    }

    TextView mTitle;
    EditText mEdit;

    /**
     * Holds the playlistEpisodeDbId given to the factory; it is passed to getPlaylistEpisode.
     */
    long episodeId;
    /**
     * Null until the load in onCreate delivers. populateEdit dereferences it; saveEdit does
     * nothing while it is null.
     */
    Episode episode;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogToTheBeat = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_playlist_edit, null);
        ButterKnife.bind(this, dialogToTheBeat);
        // Any other mode leaves the layout's title and hint, and populateEdit and saveEdit then do
        // nothing.
        int mode = getArguments().getInt("mode");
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

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        builder.setView(dialogToTheBeat)
                .setPositiveButton(R.string.action_change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog closes itself after the click, so the save finishes after
                        // the dialog is gone.
                        saveEdit();
                    }
                })
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });

        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        episodeId = getArguments().getLong("id");
        // The load is asynchronous. A load error is only logged, which leaves episode null and
        // makes the change button do nothing.
        UserPlaylistModel.getInstance(getContext()).getPlaylistEpisode(episodeId)
                .compose(SchedulerTransformers.<Episode>newThreadToMain())
                .subscribe(new rx.functions.Action1<Episode>() {
                    @Override
                    public void call(Episode loadedEpisode) {
                        episode = loadedEpisode;
                        populateEdit();
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.w(throwable, "Error loading playlist episode");
                    }
                });
    }

    private void populateEdit(){
        final int mode = getArguments().getInt("mode");
        switch(mode){
            case 0 :
                mEdit.setText(episode.getReaction());
                break;
            case 1:
                // A null or empty tag list leaves the box empty so its hint shows. Otherwise each
                // tag gets a "#" prefix and a trailing space: ["news", "tech"] becomes "#news
                // #tech ".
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
        if (episode == null) {
            return;
        }
        int mode = getArguments().getInt("mode");
        switch (mode){
            case 0 :
                // The cast gives the null tags argument the List type, so the call resolves
                // against a List parameter; null is passed for the field not being edited. Entries
                // are addressed by getPlaylistEpisodeId() of the loaded episode.
                UserPlaylistModel.getInstance(getContext()).updatePlaylistEpisodeMetadata(episode.getPlaylistEpisodeId(),
                                mEdit.getText().toString(), (List)null)
                        .compose(SchedulerTransformers.<Boolean>newThreadToMain())
                        .subscribe(new rx.functions.Action1<Boolean>() {
                            @Override
                            public void call(Boolean success) {
                                Timber.d("Playlist episode reaction edited %s", success);
                                // Requested for any delivered result, true or false; an error only
                                // logs.
                                BridaBexApp.getServiceHelper().requestSync();
                            }
                        }, new rx.functions.Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Timber.w(throwable, "Error editing playlist episode reaction");
                            }
                        });
                break;
            case 1:
                // Only a "#" at the start or after a space is removed, so "a#b" stays the single
                // tag "a#b", and a tag typed without "#" is kept as typed. Two spaces in a row
                // produce an empty tag.
                String input = mEdit.getText().toString();
                // Empty input gives null. Otherwise the "#" prefix shown by populateEdit is
                // removed and the text is split on single spaces: "#a #b " gives ["a", "b"]
                // because split drops the trailing empty string.
                List<String> tags = TextUtils.isEmpty(input) ?
                        null : Arrays.asList(input.replaceAll("(^| )#", "$1").split(" "));
                UserPlaylistModel.getInstance(getContext()).updatePlaylistEpisodeMetadata(episode.getPlaylistEpisodeId(), null, tags)
                        .compose(SchedulerTransformers.<Boolean>newThreadToMain())
                        .subscribe(new rx.functions.Action1<Boolean>() {
                            @Override
                            public void call(Boolean success) {
                                Timber.d("Playlist episode tags edited %s", success);
                                BridaBexApp.getServiceHelper().requestSync();
                            }
                        }, new rx.functions.Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Timber.w(throwable, "Error editing playlist episode tags");
                            }
                        });
                break;
        }
    }
}
