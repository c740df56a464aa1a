/*
 * Feeds a RecyclerView with a list of cards, re-sorted by type number whenever cards are added;
 * the type is also the view type and the item id. onCreateViewHolder maps each type to a holder
 * and layout, and onBindViewHolder casts the item to the matching card model and fills the holder.
 * Each holder turns taps into HomeFragment events posted on the default EventBus, carrying the
 * adapter position. Holders bind their views in the CardHolder constructor through ButterKnife,
 * which finds the matching _ViewBinding class by name.
 */
package com.bridabex.android.ui.main.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import androidx.core.content.res.ResourcesCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bumptech.glide.Priority;
import com.bridabex.android.R;
import com.bridabex.android.BridaBexApp;
import com.bridabex.android.data.model.Episode;
import com.bridabex.android.data.model.Podcast;
import com.bridabex.android.data.model.card.FeedbackItem;
import com.bridabex.android.data.model.card.Item;
import com.bridabex.android.data.model.card.LastListenedItem;
import com.bridabex.android.data.model.card.RediscoverItem;
import com.bridabex.android.data.model.card.ShowItem;
import com.bridabex.android.data.model.card.UnheardItem;
import com.bridabex.android.data.model.card.WelcomeItem;
import com.bridabex.android.ui.view.ItemSpacingDecoration;
import com.bridabex.android.ui.view.PaletteCallback;
import com.bridabex.android.util.AnalyticsPreferences;
import com.bridabex.android.util.ButtonBackgrounds;
import com.bridabex.android.util.DurationFormatter;
import com.bridabex.android.util.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.CardHolder> {

    /**
     * Every position lookup in this adapter indexes into this list.
     */
    private final List<Item> items = new ArrayList();
    /**
     * Orders cards by ascending type number, so types 4, 0, 16 and 2 become 0, 2, 4, 16.
     * Collections.sort is stable, so cards of equal type keep the order they were added in.
     */
    Comparator<Item> comparator = (first, second) ->
            Integer.valueOf(first.getType()).compareTo(Integer.valueOf(second.getType()));

    /**
     * New cards can land anywhere after the resort, so the whole list is reported changed, not
     * just the added tail.
     */
    public void addItems(List<Item> items) {
        this.items.addAll(items);
        Collections.sort(this.items, comparator);
        notifyDataSetChanged();
    }

    /**
     * Behaves exactly like addItems, including the full re-sort.
     */
    public void appendItems(List<Item> items) {
        this.items.addAll(items);
        Collections.sort(this.items, comparator);
        notifyDataSetChanged();
    }

    /**
     * The size is read before clear so that the removed range covers every former position; on an
     * empty list the range has length zero.
     */
    public void clearItems() {
        int previousSize = this.items.size();
        this.items.clear();
        notifyItemRangeRemoved(0, previousSize);
    }

    public Item removeItem(Item item) {
        int position = items.indexOf(item);
        notifyItemRemoved(position);
        return items.remove(position);
    }

    /**
     * Finds the card by its type through findItemById and swaps it in place, or removes it when
     * replacement is null. The replacement goes into the old slot without a re-sort, so a
     * replacement of another type keeps that position until the next add.
     */
    public void replaceItem(int itemId, Item replacement) {
        Item item = findItemById(itemId);
        int position = items.indexOf(item);
        items.remove(position);

        if (replacement != null) {
            items.add(position, replacement);
            notifyItemChanged(position);
        } else {
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    /**
     * The id is the view type, so two cards of the same type report the same id.
     */
    @Override
    public long getItemId(int position) {
        return getItemViewType(position);
    }

    /**
     * These type numbers must match the switch in onBindViewHolder. Types 2, 5 and 7 all use the
     * episode layout and are told apart only when binding.
     */
    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int type) {
        CardHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (type) {
            case 0:
                holder = new WelcomeCardHolder(inflater.inflate(R.layout.item_home_welcome, parent, false));
                break;
            case 1:
                holder = new PromptViewHolder(inflater.inflate(R.layout.item_home_prompt, parent, false));
                break;
            case 4:
                holder = new ShowCardHolder(inflater.inflate(R.layout.item_home_show, parent, false));
                break;
            case 2:
            case 5:
            case 7:
                holder = new EpisodeCardHolder(inflater.inflate(R.layout.item_home_episode, parent, false));
                break;
            case 16:
                holder = new FeedbackCardHolder(inflater.inflate(R.layout.item_home_feedback, parent, false));
                break;
            case 15:
                holder = new RefreshCardHolder(inflater.inflate(R.layout.item_home_refresh, parent, false));
                break;
        }
        return holder;
    }

    /**
     * Picks the binder from the view type rather than the item's class, so each cast below relies
     * on a card's getType matching its model class. Type 15 has no case because RefreshCardHolder
     * has no bind method and keeps its inflated layout unchanged.
     */
    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        Item item = items.get(position);

        switch (getItemViewType(position)) {
            case 0:
                WelcomeCardHolder w = ((WelcomeCardHolder) holder);
                w.bindWelcome((WelcomeItem) item);
                break;
            case 1:
                PromptViewHolder p = ((PromptViewHolder) holder);
                p.bind();
                break;
            case 4:
                ShowCardHolder s = ((ShowCardHolder) holder);
                s.bindShow((ShowItem) item);
                break;
            case 2:
                ((EpisodeCardHolder) holder).bindLastListened((LastListenedItem) item);
                break;
            case 5:
                ((EpisodeCardHolder) holder).bindUnheardEpisode((UnheardItem) item);
                break;
            case 7:
                ((EpisodeCardHolder) holder).bindRediscover((RediscoverItem) item);
                break;
            case 16:
                ((FeedbackCardHolder) holder).bindFeedback((FeedbackItem) item);
                break;
        }
    }

    Item getItem(int position) {
        return items.get(position);
    }

    /**
     * Matches id against getType and returns the first such card, or null when none matches.
     */
    Item findItemById(int id) {
        Item item = null;
        for (Item target : items) {
            if (target.getType() == id) {
                item = target;
                break;
            }
        }
        return item;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CardHolder extends RecyclerView.ViewHolder implements ItemSpacingDecoration.SpacingListener {
        Context context;

        CardHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // Taken from the item view and used by the subclasses' bind methods for strings,
            // colours and image loading.
            context = v.getContext();
        }
    }

    class EpisodeCardHolder extends CardHolder {
        @BindView(R.id.podcast_art)
        ImageView podcastArt;

        @BindView(R.id.episode_title)
        TextView episodeTitle;

        @BindView(R.id.podcast_title)
        TextView podcastTitle;

        @BindView(R.id.content)
        TextView content;

        /**
         * Both ids share this handler. The binding class attaches these listeners, and the
         * constructor below also sends taps on the card's root view here.
         */
        @OnClick({R.id.podcast_art, R.id.asset})
        void onAssetClick() {
            // getAdapterPosition gives the card's current position in this list, which the event
            // carries together with the art view.
            EventBus.getDefault().post(new HomeFragment.AssetClickEvent(getAdapterPosition(), podcastArt));
        }

        EpisodeCardHolder(View v) {
            super(v);
            // This listener on the root view is a plain one, so unlike the two from the binding it
            // has no debouncing.
            v.setOnClickListener(view -> onAssetClick());
        }

        private void bindEpisode(Episode episode) {
            episodeTitle.setText(episode.getTitle());
            podcastTitle.setText(episode.getPodcastTitle());
            // Visibility is set on every bind, so the title is visible after binding whatever
            // state a reused holder was in.
            podcastTitle.setVisibility(View.VISIBLE);

            ImageLoader.with(context).into(podcastArt)
                    .load(episode.getArtUrl()).usingContext(context).start();
        }

        private void bindUnheardEpisode(UnheardItem item) {
            Episode episode = item.getEpisode();
            bindEpisode(episode);
            content.setText(R.string.card_unheard_content);
            // Hands the art view to the item so it can reach this card's image; all three episode
            // binders do this after bindEpisode.
            item.setArtView(podcastArt);
        }

        private void bindLastListened(LastListenedItem item) {
            Episode episode = item.getEpisode();
            bindEpisode(episode);
            // Relative time with day resolution and no flags, lower-cased to fit the sentence: an
            // episode heard a day earlier gives something like "yesterday", an older one "3 days
            // ago".
            String when = DateUtils.getRelativeTimeSpanString(episode.getLastListenedAt(),
                    System.currentTimeMillis(),
                    DateUtils.DAY_IN_MILLIS,
                    0).toString().toLowerCase();
            content.setText(context.getString(R.string.card_last_listened_episode, when));
            item.setArtView(podcastArt);
        }

        private void bindRediscover(RediscoverItem item) {
            bindEpisode(item.getEpisode());
            content.setText(context.getString(R.string.card_rediscover_content));
            item.setArtView(podcastArt);
        }
    }

    /**
     * Feedback card that walks through steps 0 to 3. The current step is stored on the
     * FeedbackItem so it survives rebinding, while this holder's step field only remembers what is
     * currently on screen.
     */
    class FeedbackCardHolder extends CardHolder {
        @BindView(R.id.action_feedback_start)
        Button feedback;

        @BindView(R.id.action_feedback_review)
        Button addReview;

        @BindView(R.id.action_group1)
        RelativeLayout step1;

        @BindView(R.id.action_feedback_rate)
        RatingBar ratingStars;

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.action_group2)
        RelativeLayout step2;

        @BindView(R.id.action_feedback_share)
        Button share;

        @BindView(R.id.action_group3)
        RelativeLayout step3Bad;

        @BindView(R.id.content)
        TextView content;

        @BindView(R.id.action_feedback_email)
        Button emailUs;

        @BindView(R.id.root)
        LinearLayout root;

        @BindView(R.id.action_group4)
        RelativeLayout step3Good;
        FeedbackItem data;
        /**
         * -1 matches no step, so the first showStep after creation always applies visibility.
         */
        int step = -1;

        FeedbackCardHolder(View v) {
            super(v);
            // fromUser is not checked, so any rating change, including one set from code, moves
            // the card on. The float rating is truncated, so 3.5 counts as 3.
            ratingStars.setOnRatingBarChangeListener(
                    (ratingBar, rating, fromUser) -> onRatingChanged((int) rating));
        }

        private void bindFeedback(FeedbackItem item) {
            data = item;
            showStep(data.step);
        }

        /**
         * Does nothing when the holder already shows newStep. Step 0 shows only the first group
         * and step 1 only the second; steps 2 and 3 keep the second group and add the bad or good
         * third group. Other values change nothing on screen but are still recorded.
         */
        private void showStep(int newStep) {
            if (step != newStep) {
                step = newStep;
                switch (step) {
                    case 0:
                        step1.setVisibility(View.VISIBLE);
                        step2.setVisibility(View.GONE);
                        step3Bad.setVisibility(View.GONE);
                        step3Good.setVisibility(View.GONE);
                        break;
                    case 1:
                        step1.setVisibility(View.GONE);
                        step2.setVisibility(View.VISIBLE);
                        step3Bad.setVisibility(View.GONE);
                        step3Good.setVisibility(View.GONE);
                        break;
                    case 2:
                        step1.setVisibility(View.GONE);
                        step2.setVisibility(View.VISIBLE);
                        step3Bad.setVisibility(View.VISIBLE);
                        step3Good.setVisibility(View.GONE);
                        break;
                    case 3:
                        step1.setVisibility(View.GONE);
                        step2.setVisibility(View.VISIBLE);
                        step3Bad.setVisibility(View.GONE);
                        step3Good.setVisibility(View.VISIBLE);
                        break;
                }
                // Any change to a step other than 0 posts an AssetClickEvent with no view,
                // including the first bind of an item that is already past step 0.
                if (newStep != 0) {
                    EventBus.getDefault().post(new HomeFragment.AssetClickEvent(getAdapterPosition(), null));
                }
            }
        }

        @OnClick(R.id.action_feedback_start)
        void onStartClick() {
            // The step lives on the FeedbackItem, and rebinding applies it through showStep.
            data.step = 1;
            bindFeedback(data);
        }

        void onRatingChanged(int rating) {
            // Ratings below 4 lead to step 2 and all others to step 3; a rating of 4 shows step2
            // and step3Good.
            if (rating < 4) {
                data.step = 2;
            } else {
                data.step = 3;
            }
            bindFeedback(data);
            AnalyticsPreferences.setRating(rating);
        }

        @OnClick(R.id.action_feedback_email)
        void onEmailClick() {
            // The second argument is the action code the event carries: email 0, survey 1, review
            // 2, share 3. Email and survey each mark feedback complete.
            EventBus.getDefault().post(new HomeFragment.ActionClickEvent(getAdapterPosition(), 0));
            AnalyticsPreferences.setFeedbackCompleted(true);
        }

        @OnClick(R.id.action_feedback_survey)
        void onSurveyClick() {
            EventBus.getDefault().post(new HomeFragment.ActionClickEvent(getAdapterPosition(), 1));
            AnalyticsPreferences.setFeedbackCompleted(true);
        }

        @OnClick(R.id.action_feedback_review)
        void onReviewClick() {
            EventBus.getDefault().post(new HomeFragment.ActionClickEvent(getAdapterPosition(), 2));
            AnalyticsPreferences.setReviewed(true);

            // Feedback counts as complete only once both review and share have been recorded;
            // onShareClick runs the same check.
            if (AnalyticsPreferences.isReviewed() && AnalyticsPreferences.isShared()) {
                AnalyticsPreferences.setFeedbackCompleted(true);
            }
        }

        @OnClick(R.id.action_feedback_share)
        void onShareClick() {
            EventBus.getDefault().post(new HomeFragment.ActionClickEvent(getAdapterPosition(), 3));
            AnalyticsPreferences.setShared(true);

            if (AnalyticsPreferences.isReviewed() && AnalyticsPreferences.isShared()) {
                AnalyticsPreferences.setFeedbackCompleted(true);
            }
        }
    }

    class ShowCardHolder extends CardHolder {
        @BindView(R.id.dash)
        TextView dash;

        @BindView(R.id.content)
        TextView content;

        @BindView(R.id.episode_count)
        TextView episodeCount;

        @BindView(R.id.podcast_artist)
        TextView podcastArtist;

        @BindView(R.id.podcast_title)
        TextView podcastTitle;

        @BindView(R.id.podcast_art)
        ImageView podcastArt;

        @BindView(R.id.image)
        ImageView podcastBackground;

        @BindView(R.id.overlay)
        View podcastOverlay;

        /**
         * Receives the 512-pixel, high-priority load started in bindShow. The bitmap fills the
         * background, and the swatch, when present, tints the overlay; a null swatch leaves the
         * overlay with its earlier colour.
         */
        PaletteCallback backgroundCallback = new PaletteCallback() {
            @Override
            public void onBitmapReady(Bitmap b, Palette.Swatch palette) {
                podcastBackground.setImageBitmap(b);
                if (palette != null) {
                    podcastOverlay.setBackgroundColor(palette.getRgb());
                }
            }
        };

        @OnClick({R.id.podcast_art, R.id.asset})
        void onAssetClick() {
            EventBus.getDefault().post(new HomeFragment.AssetClickEvent(getAdapterPosition(), podcastArt));
        }

        ShowCardHolder(View v) {
            super(v);
            // Taps anywhere on the card go straight to onAssetClick, without the binding's
            // debouncing.
            v.setOnClickListener(view -> onAssetClick());
        }

        private void bindShow(ShowItem item) {
            content.setText(R.string.card_suggested_playlist);

            Podcast podcast = item.getPodcast();
            podcastTitle.setText(podcast.getTitle());
            // Falls back to the bridabex string when the podcast has no artist.
            if (podcast.getArtist() != null) {
                podcastArtist.setText(podcast.getArtist());
            } else {
                podcastArtist.setText(R.string.bridabex);
            }
            // The episode count and its dash are hidden on every show card.
            episodeCount.setVisibility(View.GONE);
            dash.setVisibility(View.GONE);

            // The same art URL is loaded twice: once through backgroundCallback with palette
            // extraction for the background and overlay, and once straight into podcastArt with a
            // cross-fade.
            ImageLoader.with(context).load(podcast.getArtUrl()).callback(backgroundCallback)
                    .size(512).priority(Priority.HIGH).extractPalette().start();
            ImageLoader.with(context).into(podcastArt).load(podcast.getArtUrl())
                    .crossFade(true).start();
        }
    }

    class RefreshCardHolder extends CardHolder {

        RefreshCardHolder(View v) {
            super(v);
        }

        @OnClick(R.id.action)
        void onActionClick() {
            // Posts the one-argument form of ActionClickEvent, the same form the prompt and
            // welcome primary buttons use.
            EventBus.getDefault().post(new HomeFragment.ActionClickEvent(getAdapterPosition()));
        }
    }

    class PromptViewHolder extends CardHolder {
        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.image)
        ImageView image;

        @BindView(R.id.action)
        Button button;

        @BindView(R.id.content)
        TextView content;

        @BindView(R.id.root)
        RelativeLayout root;

        @BindView(R.id.action2)
        Button button2;

        @OnClick(R.id.action)
        void onPromptClick() {
            EventBus.getDefault().post(new HomeFragment.ActionClickEvent(getAdapterPosition()));
        }

        @Optional
        @OnClick(R.id.action2)
        void onSecondaryPromptClick() {
            // The secondary action passes code 1 in addition to the position.
            EventBus.getDefault().post(new HomeFragment.ActionClickEvent(getAdapterPosition(), 1));
        }

        PromptViewHolder(View v) {
            super(v);
        }

        public void bind() {
            // Resolved through the application instance rather than the card's context; both
            // buttons use this colour.
            int color = ResourcesCompat.getColor(BridaBexApp.getInstance().getResources(), R.color.blue_dark, null);
            // Every colour, text and visibility is set on each bind, so the prompt card looks the
            // same whatever state a reused holder was left in.
            root.setBackgroundColor(Color.WHITE);
            title.setTextColor(Color.BLACK);
            title.setText(context.getString(R.string.card_opml_title));
            content.setTextColor(Color.BLACK);
            content.setText(context.getString(R.string.card_opml_content));
            button.setTextColor(color);
            button.setText(context.getString(R.string.card_opml_action));

            button2.setVisibility(View.VISIBLE);
            button2.setTextColor(color);
            button2.setText(context.getString(R.string.card_opml_action2));
            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.microphone);
        }
    }

    class WelcomeCardHolder extends CardHolder {
        @BindView(R.id.root)
        RelativeLayout root;

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.content)
        TextView content;

        @BindView(R.id.action)
        Button button1;

        @BindView(R.id.action2)
        Button button2;

        @OnClick(R.id.action)
        void onActionClick() {
            EventBus.getDefault().post(new HomeFragment.ActionClickEvent(getAdapterPosition()));
        }

        @OnClick(R.id.action2)
        void onAction2Click() {
            EventBus.getDefault().post(new HomeFragment.ActionClickEvent(getAdapterPosition(), 1));
        }

        /**
         * Last count taken from the WelcomeItem, used to format the multi-episode message.
         */
        int count;

        WelcomeCardHolder(View v) {
            super(v);
        }

        private void bindWelcome(WelcomeItem item) {
            // The background colour follows the greeting text: morning gives gold, afternoon teal,
            // and anything else blue_light.
            String greeting = DurationFormatter.getGreeting();
            title.setText(String.format(itemView.getContext().getString(R.string.card_welcome_title), greeting));
            if (greeting.contentEquals(context.getString(R.string.card_welcome_morning))) {
                root.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.gold, null));
            } else if (greeting.contentEquals(context.getString(R.string.card_welcome_afternoon))) {
                root.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.teal, null));
            } else {
                root.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.blue_light, null));
            }
            // Both buttons get a new background on each bind, built from the trans_black_20 colour
            // and white.
            button1.setBackground(ButtonBackgrounds.createBackground(
                    itemView.getContext().getResources().getColor(R.color.trans_black_20), Color.WHITE));
            button2.setBackground((ButtonBackgrounds.createBackground(
                    itemView.getContext().getResources().getColor(R.color.trans_black_20), Color.WHITE)));

            count = item.getCount();
            // Content is made visible first because state 2 with a count below 1 hides it, and a
            // reused holder must not stay hidden.
            content.setVisibility(View.VISIBLE);
            // For state 2, a count of 1 gives the single message, 5 gives the count message
            // formatted with 5, and 0 hides the content. A state other than 0, 1 or 2 leaves
            // content and button1 with their previous text.
            switch (item.getState()) {
                case 0:
                    content.setText(R.string.card_welcome_content);
                    button1.setText(R.string.card_welcome_action);
                    break;
                case 1:
                    content.setText(R.string.card_welcome_uptodate_content);
                    button1.setText(R.string.card_welcome_action);
                    break;
                case 2:
                    if (item.getCount() == 1) {
                        String text = context.getString(R.string.card_welcome_single_content);
                        content.setText(text);
                    } else if (item.getCount() > 1) {
                        String text = context.getString(R.string.card_welcome_count_content);
                        content.setText(String.format(text, count));
                    } else {
                        content.setVisibility(View.GONE);
                    }
                    button1.setText(R.string.card_welcome_count_action);
                    break;
            }
            // button2 visibility is set in both branches so a reused holder follows the current
            // item.
            if (item.hasSecondaryAction()) {
                button2.setVisibility(View.VISIBLE);
                button2.setText(R.string.card_welcome_count_action2);
            } else {
                button2.setVisibility(View.GONE);
            }
        }
    }
}
