/*
 * Lays out a show's about tab as up to three rows: a description row with episode count and
 * release frequency, a section label, and one starting episode. Data comes in through
 * setDescription, setStats and setEpisodes, each of which stores its value and redraws everything.
 * getItemCount decides from those three fields how many rows exist. getItemViewType maps each
 * position to a type, onCreateViewHolder maps the type to a holder class, and onBindViewHolder
 * picks what to draw by the holder's class.
 */
package com.bridabex.android.ui.show;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bridabex.android.R;
import com.bridabex.android.model.object.Episode;
import com.bridabex.android.ui.adapter.EpisodeItemHolder;
import com.bridabex.android.ui.show.ShowDetails.ShowStats;
import com.bridabex.android.helper.ViewUtilsKt;
import com.bridabex.android.helper.TextFormatKt;

class ShowAboutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These three fields are read on each bind and by getItemCount, and any of them may be null.
     */
    private ShowStats stats;
    private Episode episodes;
    private String description;

    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    class DescriptionViewHolder extends BaseViewHolder {

        @BindView(R.id.occurence) TextView occurrence;
        @BindView(R.id.episode_count) TextView episodeCount;
        @BindView(R.id.read_more) Button readMore;
        @BindView(R.id.description) TextView description;

        DescriptionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Both info sections post the same EpisodeInfoEvent, with no data attached.
         */
        @OnClick({R.id.occurence_section, R.id.episode_count_section}) void onEpisodeInfoClick() {
            org.greenrobot.eventbus.EventBus.getDefault().post(new com.bridabex.android.ui.eventbus.Event.EpisodeInfoEvent());
        }

        /**
         * Reads the adapter's description field rather than the holder's TextView of the same
         * name, so the dialog shows the full HTML text instead of the possibly ellipsized view.
         */
        @OnClick(R.id.read_more) void onReadMoreClick(View view) {
            new androidx.appcompat.app.AlertDialog.Builder(view.getContext())
                    .setMessage(TextFormatKt.getTextFromHtml(ShowAboutAdapter.this.description))
                    .setPositiveButton(R.string.close, null)
                    .show();
        }
    }

    class LabelViewHolder extends BaseViewHolder {

        @BindView(R.id.label) TextView label;

        LabelViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    // Position 0 shows the description, 1 the section label, 2 the starting episode
    @Override
    public int getItemViewType(int position) {
        // Type numbers are not in position order: position 0 gets type 1 and position 1 gets type
        // 0, matching the cases in onCreateViewHolder.
        switch (position) {
            case 0:
                return 1;
            case 1:
                return 0;
            case 2:
                return 2;
            default:
                return -1;
        }
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 builds the label holder, type 1 the description holder, and type 2 a small
        // episode holder whose second argument is passed as false.
        switch (viewType) {
            case 0:
                return new LabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_section_header, parent, false));
            case 1:
                return new DescriptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_description, parent, false));
        case 2:
                return new EpisodeItemHolder.EpisodeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_small_episode, parent, false), false);
            default:
                return null;
        }
    }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by holder class, not by position, so the type that getItemViewType
        // gives a position decides what gets drawn.
        if (holder instanceof DescriptionViewHolder) {
            final DescriptionViewHolder descriptionHolder = ((DescriptionViewHolder) holder);
            if (!TextUtils.isEmpty(description)) {
                descriptionHolder.description.setVisibility(View.VISIBLE);
                TextFormatKt.safeSetTextHtml(descriptionHolder.description, description);
                // Whether the text is ellipsized is only known after layout. The check therefore
                // waits for the next global layout and removes its listener first, so it runs once
                // per bind.
                descriptionHolder.description.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                descriptionHolder.description.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                if (ViewUtilsKt.ellipsizeShowing(descriptionHolder.description)) {
                                    descriptionHolder.readMore.setVisibility(View.VISIBLE);
                                } else {
                                    descriptionHolder.readMore.setVisibility(View.GONE);
                                }
                            }
                        }
                );
            } else {
                // A null or empty description hides the read-more button too, since there is
                // nothing to expand.
                descriptionHolder.description.setVisibility(View.GONE);
                descriptionHolder.readMore.setVisibility(View.GONE);
            }

            // With stats null, both labels keep whatever text they already hold, including text
            // from an earlier bind of this holder.
            if (stats != null) {
                descriptionHolder.episodeCount.setText(String.valueOf(stats.getEpisodeCount()));
                descriptionHolder.occurrence.setText(frequencyLabel(holder.itemView.getContext(), stats.getFrequency()));
            }
        } else if (holder instanceof LabelViewHolder) {
            ((LabelViewHolder)holder).label.setText(R.string.start_here);
        } else if (holder instanceof EpisodeItemHolder.EpisodeHolder) {
            ((EpisodeItemHolder.EpisodeHolder)holder).bindEpisode(episodes, false);
        }
    }

    /**
     * No description, no stats and no episode give 0 rows; an episode always gives 3, since it sits
     * at position 2. An empty description string still counts, since only null is tested.
     */
    @Override public int getItemCount() {
        int count = 0;
        if (description != null || stats != null || episodes != null) {
            count++;
        }
        return episodes != null ? count + 2 : count;
    }

    /**
     * Thresholds are inclusive: 3 or less gives daily, above 3 up to 20 gives weekly, and anything
     * above gives monthly. So 3 maps to daily, 3.5 and 20 to weekly, and 20.5 to monthly.
     */
    private static String frequencyLabel(Context context, float frequency) {
        String occurrenceLabel;
        if (frequency <= 3) { //Daily
            occurrenceLabel = context.getString(R.string.daily);
        } else if (frequency <= 20) { //Weekly
            occurrenceLabel = context.getString(R.string.weekly);
        } else { //Monthly
            occurrenceLabel = context.getString(R.string.monthly);
        }
        return occurrenceLabel;
    }

    /**
     * Description and stats are drawn only in the row at position 0, but the first of them adds
     * that row, so no single change is passed.
     */
    void setDescription(String description) {
        this.description = description;
        notifyDataSetChanged();
    }

    /**
     * Stats alone are enough to create the description row, even without a description.
     */
    void setStats(ShowStats stats) {
        this.stats = stats;
        notifyDataSetChanged();
    }

    /**
     * Setting or clearing the episode adds or removes rows, so no single position is passed.
     */
    void setEpisodes(Episode episodes) {
        this.episodes = episodes;
        notifyDataSetChanged();
    }
}
