/*
 * Shows a full-screen dialog with a three-column grid of images for one playlist and saves the
 * image the user picks. onCreate reads the playlist id and current image from the arguments and
 * falls back to a default image when none is set. Both initialPosition and selectedPosition start
 * at that image's adapter index. Clicks arrive as EventBus events on the main thread and update
 * selectedPosition, and each change rebuilds the options menu, so Apply shows only when the pick
 * differs from the start. While the dialog is open its toolbar serves as the host activity's
 * action bar, and onDestroy hands that role back to the host's own toolbar.
 */
package com.bridabex.android.ui.dialogs.ugc_playlist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bridabex.android.R;
import com.bridabex.android.BridaBexApp;
import com.bridabex.android.model.object.Playlist;
import com.bridabex.android.event.BackPressEvent;
import com.bridabex.android.model.UserPlaylistModel;
import com.bridabex.android.ui.view.recycler.decoration.ColumnSpacingDecoration;
import com.bridabex.android.ui.view.recycler.layoutmanagers.DynamicGridLayoutManager;
import com.bridabex.android.util.SchedulerTransformers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


/**
 * A dialog allowing the user to select an image for a given {@link Playlist}
 */
public class PlaylistImageDialog extends DialogFragment {
    /**
     * Argument key for the playlist id. The current image goes under the literal key "selection"
     * instead.
     */
    private static final String PLAYLIST_ID = "PlaylistId";
    Toolbar mToolbar;
    RecyclerView mRecycler;

    PlaylistImageAdapter adapter;

    /**
     * Both positions use -1 for no known position. onCreateOptionsMenu hides Apply while
     * selectedPosition is -1 or equals initialPosition.
     */
    private int initialPosition = -1;
    private int selectedPosition = -1;

    private long playlistId;
    ActionBar actionBar;

    /**
     * Standard creation method which puts arguments in a bundle
     *
     * @param playlist the playlist whose image will be edited
     * @return the dialog
     */
    public static PlaylistImageDialog newInstance(Playlist playlist) {
        // The image stored here may be null, and onCreate substitutes the default image in that
        // case.
        PlaylistImageDialog fragment = new PlaylistImageDialog();
        Bundle args = new Bundle();
        args.putLong(PLAYLIST_ID, playlist.getId());
        args.putString("selection", playlist.getImage());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Invalidating the menu makes onCreateOptionsMenu run again and recompute Apply and Cancel,
     * and the adapter then highlights the new position. Both fields must already be set, which
     * onCreate and onCreateView ensure.
     */
    private void refreshSelection() {
        actionBar.invalidateOptionsMenu();
        adapter.setSelected(selectedPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The host's own toolbar is its action bar again.
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).setSupportActionBar(getActivity().findViewById(R.id.toolbar));
    }

    /**
     * Home and Cancel only dismiss. Apply passes null for the two other metadata values plus the
     * adapter's selected image. The update runs off the main thread and its result returns to the
     * main thread. On success it requests a sync and dismisses, and on failure it logs and the
     * dialog stays open. Every item id returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
            case R.id.menuaction_cancel:
                dismiss();
                break;
            case R.id.menuaction_apply:
                UserPlaylistModel.getInstance(getContext()).updatePlaylistMetadata(playlistId, null, null, adapter.getSelectedImage())
                        .compose(SchedulerTransformers.newThreadToMain())
                        .subscribe(result -> {
                    BridaBexApp.getServiceHelper().requestMixtapesSync();
                    dismiss();
                }, throwable -> Log.e("PlaylistImageDialog", "Failed to update playlist image", throwable));
                break;
            }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before indexOfImage below, and it uses the same base URL string
        // as the default-image fallback.
        adapter = new PlaylistImageAdapter(getString(R.string.ugc_playlist_image_baseurl));
        setStyle(0, R.style.ModalFullscreen);
        playlistId = getArguments().getLong(PLAYLIST_ID);

        String selection = getArguments().getString("selection");
        if (selection == null) {
            selection = Playlist.getDefaultImage(getContext().getString(R.string.ugc_playlist_image_baseurl));
        }
        // For example, if the current image sits at index 4, both positions become 4 and Apply
        // stays hidden until another image is tapped.
        initialPosition = selectedPosition = adapter.indexOfImage(selection);

        // Registration happens after both positions are set, so a click event always finds a ready
        // adapter and valid positions. onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismissal posts this event, whether from Cancel, Home or a successful Apply.
        EventBus.getDefault().post(new BackPressEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(PlaylistImageAdapter.ClickEvent clickEvent) {
        // If the holder has no adapter position, RecyclerView reports -1, and then Apply stays
        // hidden.
        selectedPosition = clickEvent.holder.getAdapterPosition();
        refreshSelection();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_playlist_image, container, false);
        // Fills mToolbar and mRecycler through the generated binding, so it must run before either
        // field is used.
        ButterKnife.bind(this, v);

        mRecycler.setAdapter(adapter);
        // The column count 3 must match the decoration's count, or the spacing is computed for the
        // wrong number of columns.
        mRecycler.setLayoutManager(DynamicGridLayoutManager.newInstance(getContext(), 3));
        mRecycler.addItemDecoration(new ColumnSpacingDecoration(getContext(), 3, R.dimen.half_margin));

        mToolbar.setTitle("Edit Image");
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        // actionBar is read back from the activity after the swap, so it refers to this dialog's
        // toolbar.
        actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24px);
        }
        setHasOptionsMenu(true);
        // Runs last so the adapter highlights the starting image and the menu is built with the
        // toolbar in place.
        refreshSelection();
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items the host activity put in the menu, so only this dialog's
        // Apply and Cancel remain.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_userplaylist_image, menu);

        // For example, with initial 2 and selected 5, Apply shows and Cancel hides. Picking 2
        // again brings Cancel back.
        if (initialPosition != selectedPosition && selectedPosition != -1) {
            menu.findItem(R.id.menuaction_apply).setVisible(true);
            menu.findItem(R.id.menuaction_cancel).setVisible(false);
        } else {
            menu.findItem(R.id.menuaction_apply).setVisible(false);
            menu.findItem(R.id.menuaction_cancel).setVisible(true);
        }
    }
}
