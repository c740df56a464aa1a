/*
 * Builds a vertical list of explore rows from an OPML document: an optional search row first, one
 * row per document section, then optional suggested-episodes and librarian rows at the end.
 * getItemViewType maps each position to a type, createContentViewHolder inflates a holder for it,
 * and bindContentViewHolder fills the section and episode rows, each of which hosts a nested
 * adapter: a horizontal ShowsAdapter for sections and a vertical EpisodesAdapter for episodes.
 * Show, episode and librarian taps are posted as events on the default EventBus, while the search
 * row starts SearchActivity itself. setDocument and setEpisodes replace the data and refresh every
 * row.
 */
package com.bridabex.android.ui.adapter;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bridabex.android.R;
import com.bridabex.android.data.model.Episode;
import com.bridabex.android.image.ImageLoader;
import com.bridabex.android.opml.model.OpmlDocument;
import com.bridabex.android.opml.model.OpmlFeed;
import com.bridabex.android.opml.model.OpmlSection;
import com.bridabex.android.ui.search.SearchActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class SectionedOpmlAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    /**
     * These three flags, set once by Builder, fix for the adapter's lifetime which extra rows
     * surround the sections.
     */
    private final boolean hasSearch;
    private final boolean hasLibrarian;
    private final boolean hasEpisodes;
    /**
     * Null until setDocument is called. While it is null, getItemCount counts only the extra rows,
     * so every position maps to an extra row and getSection is never reached.
     */
    private OpmlDocument document;
    /**
     * Passed unchanged to the episodes row. It may be null, which EpisodesAdapter treats as an
     * empty list.
     */
    private List<Episode> episodes;

    /**
     * Private, so instances come only from Builder.
     */
    private SectionedOpmlAdapter(boolean hasSearch, boolean hasLibrarian, boolean hasEpisodes) {
        this.hasLibrarian = hasLibrarian;
        this.hasSearch = hasSearch;
        this.hasEpisodes = hasEpisodes;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes every holder came from createContentViewHolder.
        bindContentViewHolder((ContentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContentViewHolder(parent, viewType);
    }

    // RecyclerView.Adapter //////////////////////////////////////////////////////////////

    @Override
    public int getItemViewType(int position) {
        int count = getItemCount();
        int viewType;

        // The checks run in priority order: search takes position 0, librarian the last position,
        // episodes the one just before librarian (or the last if there is no librarian), and every
        // other position is a section. Example: with all three flags and 4 sections, count is 7,
        // so position 0 is type 5, 6 is type 4, 5 is type 3, and 1 to 4 map to sections 0 to 3.
        if (hasSearch && position == 0) {
            viewType = 5;
        } else if (hasLibrarian && position == count - 1) {
            viewType = 4;
        } else if (hasEpisodes && position == count - (hasLibrarian ? 2 : 1)) {
            viewType = 3;
        } else {
            // Subtracting one for the search row makes the first section row read section 0.
            int sectionPosition = hasSearch ? position - 1 : position;
            OpmlSection section = document.getSection(sectionPosition);
            // Sections of style 1 are shown as the hero row (view type 0)
            viewType = section.getStyle() == 1 ? 0 : 1;
        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        // Each enabled flag adds one fixed row, and sections are added only once a document is
        // set. An adapter with no flags and no document therefore reports 0.
        int count = 0;
        if (hasLibrarian) {
            count++;
        }
        if (hasSearch) {
            count++;
        }
        if (hasEpisodes) {
            count++;
        }
        if (document != null) {
            count += document.getSectionCount();
        }

        return count;
    }

    // Non-standard adapter methods //////////////////////////////////////////////////////

    public void setDocument(OpmlDocument document) {
        this.document = document;
        // A full refresh is needed because section rows, and their view types, can change with the
        // new document's styles.
        notifyDataSetChanged();
    }

    public void setEpisodes(List<Episode> episodeList) {
        this.episodes = episodeList;
        // Only the episodes row uses this list, yet every row is refreshed.
        notifyDataSetChanged();
    }

    // Infrastructure ////////////////////////////////////////////////////////////////////

    abstract static class ContentViewHolder extends RecyclerView.ViewHolder {
        ContentViewHolder(View itemView) {
            super(itemView);
            // Each content row binds its annotated views or click handlers here, so subclass
            // fields are ready as soon as super returns.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Every flag defaults to false, so an unconfigured Builder yields an adapter that shows only
     * document sections.
     */
    public static class Builder {
        private boolean hasSearch;
        private boolean hasLibrarian;
        private boolean hasEpisodes;

        public Builder setHasSearch(boolean hasSearch) {
            this.hasSearch = hasSearch;
            return this;
        }

        public Builder setHasLibrarian(boolean hasLibrarian) {
            this.hasLibrarian = hasLibrarian;
            return this;
        }

        public Builder setHasEpisodes(boolean hasEpisodes) {
            this.hasEpisodes = hasEpisodes;
            return this;
        }

        public SectionedOpmlAdapter build() {
            return new SectionedOpmlAdapter(hasSearch, hasLibrarian, hasEpisodes);
        }
    }

    static class SearchContentViewHolder extends ContentViewHolder {
        SearchContentViewHolder(View itemView) {
            super(itemView);
            // A tap anywhere on the row opens search, not only a tap on the search view wired by
            // @OnClick.
            itemView.setOnClickListener(view -> onSearchClick());
        }

        @OnClick(R.id.search)
        void onSearchClick() {
            SearchActivity.Companion.start(itemView.getContext());
        }

    }

    static class EpisodesContentViewHolder extends ContentViewHolder {
        @BindView(R.id.title)
        TextView mTitle;
        @BindView(R.id.action)
        TextView mAction;
        @BindView(R.id.shows)
        RecyclerView mContent;

        EpisodesContentViewHolder(View itemView) {
            super(itemView);
        }

        void bind(String title, List<Episode> episodes) {
            mTitle.setText(title);
            // Holders are recycled, so the divider is added only on the first bind. Without this
            // check, each rebind would stack another divider.
            if (mContent.getItemDecorationCount() == 0) {
                mContent.addItemDecoration(new DividerItemDecoration(itemView.getContext(), LinearLayoutManager.VERTICAL));
            }
            // A new adapter and layout manager are set on every bind, so the nested list always
            // shows the episodes passed in.
            mContent.setAdapter(new EpisodesAdapter(episodes));
            mContent.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            mAction.setVisibility(View.GONE);
        }
    }

    static class PlaylistContentViewHolder extends ContentViewHolder {
        @BindView(R.id.action)
        TextView mAction;

        @BindView(R.id.title)
        TextView mTitle;

        @BindView(R.id.shows)
        RecyclerView mContent;

        /**
         * createContentViewHolder passes the row's view type here. It is 0 for style-1 sections
         * and 1 for others, not the adapter position.
         */
        final int position;

        PlaylistContentViewHolder(View itemView, int position) {
            super(itemView);
            this.position = position;
        }

        void bind(OpmlSection opmlSection) {
            mTitle.setText(opmlSection.getTitle());
            // Passing position as the ShowsAdapter view type makes every show in a type-0 section
            // inflate the hero layout.
            mContent.setAdapter(new ShowsAdapter(
                    opmlSection.getFeeds(),
                    position
            ));
            mContent.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));

            // hero is 1 only when position is 0, which gives the featured background and a white
            // title. Otherwise the background is transparent and the title black.
            int hero = position == 0 ? 1 : 0;
            itemView.setBackgroundColor(
                    itemView.getContext().getResources().getColor(hero == 1
                            ? R.color.featured_hero_bg_color
                            : android.R.color.transparent)
            );

            mTitle.setTextColor(hero == 1 ? 0xFFFFFFFF : 0xFF000000);
            mAction.setVisibility(View.GONE);
        }
    }

    static class ShowsAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
        final List<OpmlFeed> shows;
        /**
         * One view type for every item of this nested list, fixed by the hosting section row.
         */
        final int viewType;

        ShowsAdapter(List<OpmlFeed> shows, int viewType) {
            this.shows = shows;
            this.viewType = viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindShowViewHolder((ShowViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createShowViewHolder(parent, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public int getItemCount() {
            // A null feed list shows as empty instead of failing.
            return shows != null ? shows.size() : 0;
        }

        public ShowViewHolder createShowViewHolder(ViewGroup parent, int viewType) {
            int resId;

            // Only type 0 uses the hero layout; any other value falls back to the regular show
            // layout.
            if (viewType == 0) {
                resId = R.layout.item_featured_show_hero;
            } else {
                resId = R.layout.item_featured_show;
            }

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(resId, parent, false);

            return new ShowViewHolder(itemView);
        }

        public void bindShowViewHolder(ShowViewHolder holder, int position) {
            OpmlFeed show = shows.get(position);

            holder.mTitle.setText(show.getTitle());

            holder.mSubtitle.setText(show.getSubtitle());

            ImageLoader.with(holder.itemView.getContext())
                    .into(holder.mPodcastArt)
                    .load(show.getImageUrl())
                    .size(R.dimen.featured_podcast_art_size)
                    .start();

            // The listener is replaced on every bind, so a recycled row posts the show it
            // currently displays, along with its art view.
            holder.itemView.setOnClickListener(view ->
                    EventBus.getDefault().post(new ShowTapEvent(show.getId(), holder.mPodcastArt)));
        }

    }

    static class ShowViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView mTitle;

        @BindView(R.id.podcast_art)
        ImageView mPodcastArt;

        @BindView(R.id.subtitle)
        TextView mSubtitle;

        ShowViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    static class LibrarianViewHolder extends ContentViewHolder {
        LibrarianViewHolder(View itemView) {
            super(itemView);
            // The librarian row has no data to bind; a tap only posts a LibrarianClickEvent to
            // subscribers.
            itemView.setOnClickListener(view -> EventBus.getDefault().post(new LibrarianClickEvent()));
        }

    }

    static class EpisodesAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
        final List<Episode> episodes;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindEpisodeViewHolder((EpisodeViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createEpisodeViewHolder(parent, viewType);
        }

        EpisodesAdapter(List<Episode> episodes) {
            this.episodes = episodes;
        }

        public EpisodeViewHolder createEpisodeViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.item_featured_episode, parent, false);
            return new EpisodeViewHolder(itemView);
        }

        public void bindEpisodeViewHolder(EpisodeViewHolder holder, int position) {
            Episode episode = episodes.get(position);

            holder.mTitle.setText(episode.getTitle());

            holder.mSubtitle.setText(episode.getSubtitle());

            // Episode art is requested at the small size with rounding enabled, unlike show art.
            ImageLoader.with(holder.itemView.getContext())
                    .into(holder.mPodcastArt)
                    .load(episode.getImageUrl())
                    .size(R.dimen.small_podcast_art_size)
                    .rounded(true)
                    .start();

            // The event carries the whole Episode rather than an id, together with its art view.
            holder.itemView.setOnClickListener(view ->
                    EventBus.getDefault().post(new EpisodeTapEvent(episode, holder.mPodcastArt)));
        }

        @Override
        public int getItemCount() {
            // A null list, such as before setEpisodes runs, shows as empty.
            return episodes != null ? episodes.size() : 0;
        }

    }

    static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView mTitle;

        @BindView(R.id.podcast_art)
        ImageView mPodcastArt;

        @BindView(R.id.subtitle)
        TextView mSubtitle;

        EpisodeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Posted on the default EventBus when a show in a section row is tapped.
     */
    public static class ShowTapEvent {
        final ImageView artView;
        final String showId;

        public ShowTapEvent(String showId, ImageView artView) {
            this.showId = showId;
            this.artView = artView;
        }

        public String getShowId() {
            return showId;
        }

        public ImageView getArtView() {
            return artView;
        }
    }

    /**
     * Posted on the default EventBus when an episode in the episodes row is tapped.
     */
    public static class EpisodeTapEvent {
        final ImageView artView;
        final Episode episode;

        public EpisodeTapEvent(Episode episode, ImageView artView) {
            this.episode = episode;
            this.artView = artView;
        }

        public Episode getEpisode() {
            return episode;
        }
    }

    /**
     * Carries no data; the event type alone signals the tap.
     */
    public static class LibrarianClickEvent {
    }

    // Construction //////////////////////////////////////////////////////////////////////

    public ContentViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any type not matched by the cases below.
        ContentViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            // Types 0 and 1 share one layout and holder class. The type passed along only changes
            // the hero styling and the nested show layout.
            case 0:
                viewHolder = new PlaylistContentViewHolder(inflater.inflate(R.layout.item_featured_shows, parent, false),
                                                           viewType);
                break;
            case 1:
                viewHolder = new PlaylistContentViewHolder(inflater.inflate(R.layout.item_featured_shows, parent, false),
                                                           viewType);
                break;
            case 5:
                viewHolder = new SearchContentViewHolder(inflater.inflate(R.layout.item_explore_search, parent, false));
                break;
            // Types 3 and 2 both build the episodes row.
            case 3:
                viewHolder = new EpisodesContentViewHolder(inflater.inflate(R.layout.item_featured_episodes, parent, false));
                break;
            case 2:
                viewHolder = new EpisodesContentViewHolder(inflater.inflate(R.layout.item_featured_episodes, parent, false));
                break;
            case 4:
                viewHolder = new LibrarianViewHolder(inflater.inflate(R.layout.item_podcast_librarian, parent, false));
                break;

        }

        return viewHolder;
    }

    public void bindContentViewHolder(ContentViewHolder holder, int position) {
        // A missing holder is skipped instead of dereferenced.
        if (holder == null) {
            return;
        }

        // Search and librarian rows match neither branch, since they hold no per-position data.
        if (holder instanceof PlaylistContentViewHolder) {
            PlaylistContentViewHolder playlistViewHolder = (PlaylistContentViewHolder) holder;
            // Uses the same search offset as getItemViewType, so the bound section matches the
            // type chosen for this position.
            OpmlSection opmlSection = document.getSection(hasSearch ? position - 1 : position);


            playlistViewHolder.bind(opmlSection);
        } else if (holder instanceof EpisodesContentViewHolder) {
            EpisodesContentViewHolder episodesViewHolder = (EpisodesContentViewHolder) holder;
            // Every episodes row is titled with the suggested_shows string and shows the adapter's
            // current episodes list.
            episodesViewHolder.bind(holder.itemView.getContext().getString(R.string.suggested_shows), episodes);
        }
    }

}
