/*
 * Feeds a RecyclerView with eight candidate playlist images built from one seed, and marks a
 * single selected position with a visible overlay. The adapter does not handle clicks itself: each
 * ViewHolder posts a ClickEvent carrying itself to the default EventBus. Selection changes only
 * through setSelected.
 */
package com.bridabex.android.ui.dialogs.ugc_playlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bridabex.android.R;
import com.bridabex.android.helper.ImageHelper;
import com.bridabex.android.helper.ImageHelper.CustomRequestBuilder;
import com.bridabex.android.model.object.Playlist;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

class PlaylistImageAdapter extends RecyclerView.Adapter<PlaylistImageAdapter.ViewHolder> {

    private ArrayList<String> images;
    /**
     * Index into images. It starts at 0, so the first image is selected until setSelected is
     * called. Values outside 0..7 show no overlay and make getSelectedImage throw
     * IndexOutOfBoundsException.
     */
    private int selected;

    PlaylistImageAdapter(String seed) {
        images = new ArrayList<>();
        for(int i=0;i<8;i++){
            // Images are numbered 1 to 8, while positions run 0 to 7: position 0 holds
            // imageUrlFor(seed, 1).
            images.add(Playlist.imageUrlFor(seed, i+1));
        }
    }

    public String getSelectedImage() {
        return images.get(selected);
    }

    public int indexOfImage(String image) {
        // Returns -1 for a URL that is not among the eight.
        return images.indexOf(image);
    }

    public void setSelected(int newSelected){
        selected = newSelected;
        // Every row is rebound, because both the old and the new selected rows change.
        notifyDataSetChanged();
    }



    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(images.get(position), selected == position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ClickEvent {
        final ViewHolder holder;
        ClickEvent(ViewHolder holder) {
            this.holder = holder;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageButton mImage;
        RelativeLayout mOverlay;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Carries the holder, from which a receiver can get its position.
                    EventBus.getDefault().post(new ClickEvent(ViewHolder.this));
                }
            });
        }

        public void bind(String url, boolean selected) {
            CustomRequestBuilder builder = ImageHelper.newRequestBuilder(itemView.getContext());
            builder.intoThumbnailView(mImage);
            builder.from(url);
            builder.noPlaceholder();
            builder.send();

            if(selected){
                mOverlay.setVisibility(View.VISIBLE);
            } else{
                mOverlay.setVisibility(View.GONE);
            }
        }
    }
}
