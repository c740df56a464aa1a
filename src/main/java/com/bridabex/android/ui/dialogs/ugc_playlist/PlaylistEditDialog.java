/*
 * Presents an alert dialog that edits one text field of a saved playlist: its name in mode 0 or
 * its description in mode 1. The two factories carry the mode and the playlist id in the
 * arguments. onCreate starts loading the playlist, and when it arrives, populateEdit copies the
 * current value of the chosen field into the edit box. The positive button calls saveEdit, which
 * sends only that field to updatePlaylistMetadata with null for the others. It then requests a
 * sync whenever a result is delivered, whether true or false.
 */
package com.bridabex.android.ui.dialogs.ugc_playlist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.bridabex.android.model.object.Playlist;
import com.bridabex.android.util.SchedulerTransformers;

import timber.log.Timber;

public class PlaylistEditDialog extends DialogFragment {

    /**
     * Mode 0 edits the name. The dialog is returned unshown, and the caller shows it.
     */
    public static PlaylistEditDialog newNameDialog(long playlistId){
        PlaylistEditDialog dialog = new PlaylistEditDialog();
        Bundle args = new Bundle();
        args.putInt("mode", 0);
        args.putLong("id", playlistId);
        dialog.setArguments(args);
        return dialog;
    }

    public static PlaylistEditDialog newDescriptionDialog(long playlistId){
        PlaylistEditDialog dialog = new PlaylistEditDialog();
        Bundle args = new Bundle();
        args.putInt("mode", 1);
        args.putLong("id", playlistId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Bound by ButterKnife in onCreateDialog through PlaylistEditDialog_ViewBinding.
     */
    TextView mTitle;
    EditText mEdit;

    /**
     * Null until the load in onCreate delivers. saveEdit does nothing until the load has finished.
     */
    Playlist playlist;
    /**
     * Read from the arguments in onCreate and used only for the load; saves go by the loaded
     * playlist's uid.
     */
    long playlistId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogJustSaysHiToMe = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_playlist_edit, null);
        ButterKnife.bind(this, dialogJustSaysHiToMe);
        // Any other mode leaves the title and hint from the layout, and populateEdit and saveEdit
        // then do nothing.
        int mode = getArguments().getInt("mode");
        switch(mode){
            case 0:
                mTitle.setText(R.string.ugc_playlist_edit_name);
                mEdit.setHint(R.string.ugc_playlist_edit_name_hint);
                break;
            case 1:
                mTitle.setText(R.string.ugc_playlist_edit_description);
                mEdit.setHint(R.string.ugc_playlist_edit_description_hint);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        builder.setView(dialogJustSaysHiToMe)
                .setPositiveButton(R.string.action_change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog closes itself after a button click, so the save carries on
                        // after the dialog is gone. The cancel button below calls dismiss()
                        // explicitly.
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

        // The load is asynchronous and its error is only logged. Until it delivers, playlist stays
        // null and the change button saves nothing.
        playlistId = getArguments().getLong("id");
        UserPlaylistModel.getInstance(getContext()).getPlaylist(playlistId)
                .compose(SchedulerTransformers.<Playlist>newThreadToMain())
                .subscribe(new rx.functions.Action1<Playlist>() {
                    @Override
                    public void call(Playlist loadedPlaylist) {
                        playlist = loadedPlaylist;
                        populateEdit();
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.w(throwable, "Error loading playlist");
                    }
                });
    }

    /**
     * Called from the load callback. The mode read from the arguments decides whether the name or
     * the description is copied into mEdit.
     */
    private void populateEdit(){
        final int mode = getArguments().getInt("mode");
        switch(mode){
            case 0 :
                mEdit.setText(playlist.getName());
                break;
            case 1:
                mEdit.setText(playlist.getDescription());
                break;
        }
    }

    /**
     * The edit box text is sent as is, so an empty box sends an empty string rather than null.
     */
    private void saveEdit(){
        if (playlist == null) {
            return;
        }
        final int mode = getArguments().getInt("mode");
        switch(mode){
            case 0:
                UserPlaylistModel.getInstance(getContext()).updatePlaylistMetadata(playlist.getUid(),
                            mEdit.getText().toString(), null, null)
                        .compose(SchedulerTransformers.<Boolean>newThreadToMain())
                        .subscribe(new rx.functions.Action1<Boolean>() {
                            @Override
                            public void call(Boolean success) {
                                Timber.d("Playlist name edited %s", success);
                                // The sync is requested for any delivered result, true or false;
                                // only an error skips it.
                                BridaBexApp.getServiceHelper().requestSync();
                            }
                        }, new rx.functions.Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Timber.w(throwable, "Error editing playlist name");
                            }
                        });
                break;
            case 1:
                UserPlaylistModel.getInstance(getContext()).updatePlaylistMetadata(playlist.getUid(),
                                null, mEdit.getText().toString(), null)
                        .compose(SchedulerTransformers.<Boolean>newThreadToMain())
                        .subscribe(new rx.functions.Action1<Boolean>() {
                            @Override
                            public void call(Boolean success) {
                                Timber.d("Playlist description edited %s", success);
                                BridaBexApp.getServiceHelper().requestSync();
                            }
                        }, new rx.functions.Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Timber.w(throwable, "Error editing playlist description");
                            }
                        });
                break;
        }
    }

}
