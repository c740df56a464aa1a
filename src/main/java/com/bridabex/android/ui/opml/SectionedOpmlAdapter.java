/*
 * Turns one OpmlContent into a vertical list of rows and posts every user action as an EventBus
 * event rather than calling back into a screen. setSections first merges all type-2 sections into
 * one placeholder row, placed where the first of them stood, and keeps the originals in
 * stationSections for that row's grid. Each row's view holder builds its own nested RecyclerView
 * or ViewPager and sub-adapter once, in its constructor, and binding only pushes new data into
 * them. The hero page index is the only shared state: it lives in selectedPage, changes through
 * onIndexChanged, and reaches every hero row on the full rebind that follows.
 */
package com.bridabex.android.ui.opml;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bridabex.android.R;
import com.bridabex.android.event.ContentSectionHolder;
import com.bridabex.android.event.ContentSectionWrapper;
import com.bridabex.android.event.ContentUrlHolder;
import com.bridabex.android.event.FeedUrlHolder;
import com.bridabex.android.event.PlayerCommandEvent;
import com.bridabex.android.model.object.OpmlContent;
import com.bridabex.android.model.object.OpmlContentNode;
import com.bridabex.android.model.object.OpmlContentSection;
import com.bridabex.android.glide.ImageColorCacheListener;
import com.bridabex.android.helper.ImageHelper;
import com.bridabex.android.helper.TextFormatKt;
import com.bridabex.android.helper.ViewUtilsKt;
import com.bridabex.android.ui.view.WrapContentViewPager;
import com.bridabex.android.ui.view.recycler.decoration.DividerDecoration;
import com.bridabex.android.ui.view.recycler.decoration.EdgeSpacingDecoration;
import com.bridabex.android.ui.view.recycler.decoration.GridSpacingDecoration;
import com.bridabex.android.ui.view.recycler.layoutmanagers.GridAutofitLayoutManager;

import org.greenrobot.eventbus.EventBus;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Top-level list of a OpmlContent's sections. Each section is one row, and the row type picks its
 * view holder. An optional librarian row comes after all sections. Hero rows report a newly
 * selected page through IndexCallback, and the whole list is then rebound.
 */
public class SectionedOpmlAdapter extends RecyclerView.Adapter<SectionedOpmlAdapter.BaseViewHolder> implements IndexCallback {
    // values of OpmlContentSection.getType()
    private static final int SECTION_HERO = 1;
    private static final int SECTION_STATION = 2;
    private static final int SECTION_CATEGORY = 3;

    /**
     * Holds the passed content itself. setSections changes the list returned by its getSections()
     * by removing station sections and inserting the placeholder.
     */
    private OpmlContent sections;
    /**
     * Station sections taken out of the content by setSections. The placeholder row's grid shows
     * these rather than the placeholder's own items.
     */
    private ArrayList<OpmlContentSection> stationSections = new ArrayList<>();

    private final boolean showLibrarian;
    private final boolean showStartPlayback;
    /**
     * Hero page index shared by every hero row. It starts at 0 and is changed only by
     * onIndexChanged.
     */
    private int selectedPage = 0;

    private String stationsTitle;
    private String stationsSubtitle;

    /**
     * Turns on stable ids, so getItemId must give each row a distinct value. The two station
     * strings are read once: the title is both the placeholder's title and the marker for content
     * that has already been merged.
     */
    public SectionedOpmlAdapter(Context context, boolean showLibrarian, boolean showStartPlayback) {
        this.showLibrarian = showLibrarian;
        this.showStartPlayback = showStartPlayback;
        setHasStableIds(true);
        stationsTitle = context.getString(R.string.opml_stations_section_title);
        stationsSubtitle = context.getString(R.string.opml_stations_section_subtitle);
    }

    /**
     * Example: section types [1, 2, 0, 2] collect both type-2 sections and give
     * stationSectionIndex 1. Removing them leaves [hero, standard], and the placeholder goes in at
     * 1, giving [hero, placeholder, standard]. The saved index stays valid after the removal
     * because no station section lies before the first one.
     */
    public void setSections(OpmlContent sections2) {
        // A null argument leaves sections null, so only the librarian row, if enabled, is counted.
        sections = null;
        if (sections2 != null) {
            sections = sections2;

            List<OpmlContentSection> collectionsLikeStations = new ArrayList<>();
            int stationSectionCount = sections.getSections().size();
            int stationSectionIndex = -1;
            for (int i=0;i<stationSectionCount;i++) {
                // collect the sections that will be represented by a single station cell
                // and remember where the first one was, the station list goes there later
                OpmlContentSection s = sections.getSections().get(i);
                if (s.getType() == SECTION_STATION) {
                    collectionsLikeStations.add(s);
                    if (stationSectionIndex == -1) {
                        stationSectionIndex = i;
                    }
                }
            }

            // skip when the only station section is the generated stations list itself
            if (!collectionsLikeStations.isEmpty() && !(collectionsLikeStations.size() == 1 && collectionsLikeStations.get(0).getTitle().contentEquals(stationsTitle))) {
                // If the same content is passed again, its only type-2 section is the placeholder,
                // so this branch is skipped and stationSections keeps what the first call stored.
                sections.getSections().removeAll(collectionsLikeStations);

                // store the collections that are actually stations
                stationSections.clear();
                stationSections.addAll(collectionsLikeStations);

                // add the generated stations list section
                OpmlContentSection stationPlaceholder = new OpmlContentSection(-1, SECTION_STATION, null, stationsTitle, stationsSubtitle, null, null, null, null, null, null);
                sections.getSections().add(stationSectionIndex, stationPlaceholder);
            }
        }
        // Runs for null input too, so the visible list empties.
        notifyDataSetChanged();
    }

    /**
     * Called by hero rows when the pager page changes, the thumbnail strip scrolls, or an
     * unselected thumbnail is tapped. Rebinding every row is what carries the new index into each
     * hero row's bindSectionAt.
     */
    @Override
    public void onIndexChanged(int index) {
        this.selectedPage = index;
        notifyDataSetChanged();
    }

    /**
     * Example: four sections with the librarian on give 5 rows, with the librarian at position 4.
     * With sections null and the librarian off, the count is 0.
     */
    @Override
    public int getItemCount() {
        int itemCount = showLibrarian?1:0;
        if(sections != null) {
            itemCount += sections.getSections().size();
        }

        return itemCount;
    }

    /**
     * Example: a STANDARD row (1) at position 4 gets 1004, and the librarian (3) at position 7
     * gets 3007. Ids stay distinct while there are fewer than 1000 rows, because a position then
     * never reaches the next multiple of 1000.
     */
    @Override
    public long getItemId(int position){
        return getItemViewType(position) * 1000 + position;
    }

    /**
     * The librarian always takes the last position, so every other position is also a valid index
     * into the section list. Section types other than 1, 2 and 3 fall back to STANDARD.
     */
    @Override
    public int getItemViewType(int position) {
        int count = getItemCount();

        if (showLibrarian && position == count - 1) {
            return SectionSubAdapter.LIBRARIAN;
        }

        int sectionType = sections.getSection(position).getType();
        switch (sectionType) {
            case SECTION_HERO:
                return SectionSubAdapter.HERO;
            case SECTION_STATION:
                return SectionSubAdapter.STATION;
            case SECTION_CATEGORY:
                return SectionSubAdapter.CATEGORY;
            default:
                return SectionSubAdapter.STANDARD;
        }
    }

    /**
     * STANDARD and CATEGORY rows share one layout, and the station row uses its own.
     * showStartPlayback becomes the standard holder's showViewMore flag, which both shows the
     * view-all link and caps that row's list at 3 items. Hero holders receive this adapter as
     * their IndexCallback.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        BaseViewHolder vh;
        switch (viewType) {
            case SectionSubAdapter.HERO:
                vh = new OpmlHeroSectionViewHolder(inflater.inflate(R.layout.item_explore_section_hero, parent, false), this);
                break;
            case SectionSubAdapter.STANDARD:
                vh = new OpmlStandardSectionViewHolder(inflater.inflate(R.layout.item_explore_section, parent, false), showStartPlayback);
                break;
            case SectionSubAdapter.CATEGORY:
                vh = new OpmlCompactSectionViewHolder(inflater.inflate(R.layout.item_explore_section, parent, false));
                break;
            case SectionSubAdapter.STATION:
                vh = new OpmlStationSectionViewHolder(inflater.inflate(R.layout.item_explore_section_buttonless, parent, false));
                break;
            case SectionSubAdapter.LIBRARIAN:
                vh = new LibrarianViewHolder(inflater.inflate(R.layout.item_podcast_librarian, parent, false));
                break;
            default:
                throw new InvalidParameterException("unknown viewtype");
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Hero and station holders are tested before SubsectionViewHolder because they subclass it
        // but need extra data: the shared page index and the saved station sections. The librarian
        // holder matches no branch and is never bound.
        if (holder instanceof OpmlHeroSectionViewHolder) {
            ((OpmlHeroSectionViewHolder) holder).bindSectionAt(sections.getSection(position), selectedPage);
        } else if (holder instanceof OpmlStationSectionViewHolder) {
            ((OpmlStationSectionViewHolder) holder).bindSection(sections.getSection(position), stationSections);
        } else if (holder instanceof SubsectionViewHolder) {
            ((SubsectionViewHolder) holder).bindSection(sections.getSection(position));
        }
    }

    abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);

            // ButterKnife.bind finds the binding for the holder's runtime class, and that binding
            // first calls its parent binding. The fields of every level are therefore set here,
            // before any subclass constructor body runs, which is why those constructors can use
            // mContent and mTitle straight away.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Row for the merged station placeholder: title, description, optional icon and a grid of
     * every saved station section. It is built with showViewMore false, so its view-all link is
     * hidden, and it never assigns subAdapter.
     */
    static class OpmlStationSectionViewHolder extends SubsectionViewHolder {
        ImageView mSectionIcon;
        TextView mDescription;

        StationsSubAdapter stationAdapter;

        OpmlStationSectionViewHolder(View itemView) {
            super(itemView, false);

            mContent.setLayoutManager(new GridAutofitLayoutManager(itemView.getContext(), R.dimen.double_margin, 2));
            decoration = new GridSpacingDecoration(itemView.getContext(), R.dimen.double_margin, 2);
            // Not limited, so the grid shows every saved station section.
            stationAdapter = new StationsSubAdapter(false);
            mContent.setAdapter(stationAdapter);
            mContent.addItemDecoration(decoration);
        }

        /**
         * Does not call super.bindSection, which would call updateSection on the unassigned
         * subAdapter. Instead it repeats the title and view-all steps itself and hands the station
         * list to the grid.
         */
        public void bindSection(OpmlContentSection sec, List<OpmlContentSection> stations) {
            section = sec;
            mTitle.setText(sec.getTitle());
            if(showViewMore){
                mViewMore.setVisibility(View.VISIBLE);
            }
            else {
                mViewMore.setVisibility(View.GONE);
            }

            TextFormatKt.safeSetTextHtmlOrHide(mDescription, sec.getDescription());

            // A null icon hides the image view. Otherwise the icon name is built into an image
            // address and loaded as a thumbnail.
            if (sec.getIcon() != null) {
                String iconUrl = "https://static.example/icons/" + sec.getIcon() + ".svg";
                mSectionIcon.setVisibility(View.VISIBLE);
                ImageHelper.CustomRequestBuilder iconAction = ImageHelper.newRequestBuilder(itemView.getContext());
                iconAction.intoThumbnailView(mSectionIcon);
                iconAction.from(iconUrl);
                iconAction.send();
            } else {
                mSectionIcon.setVisibility(View.GONE);
            }

            stationAdapter.updateStations(sec, stations);
        }
    }

    /**
     * Ordinary section row: a vertical list with dividers, an optional icon and description, and a
     * play button. Taps on the title, icon, description or view-all open the section, and the play
     * button plays it, all through EventBus.
     */
    static class OpmlStandardSectionViewHolder extends SubsectionViewHolder {
        ImageView mSectionIcon;
        TextView mDescription;
        /**
         * Shadows the superclass mTitle. The two bindings set both fields to the same title view,
         * so text set through either one shows.
         */
        TextView mTitle;
        Button mStartPlayback;

        OpmlStandardSectionViewHolder(View itemView, boolean clickable) {
            super(itemView, clickable);

            mContent.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            decoration = new DividerDecoration(itemView.getContext(), LinearLayoutManager.VERTICAL,
                    ViewUtilsKt.getColorResource(itemView.getContext(), R.color.adaptable_divider));
            // Reads showViewMore, which the super constructor has already set. When it is true the
            // sub-list shows at most 3 items.
            subAdapter = new SectionSubAdapter(SectionSubAdapter.STANDARD, showViewMore);
            mContent.setAdapter(subAdapter);
            mContent.addItemDecoration(decoration);
        }

        @Override
        public void bindSection(OpmlContentSection sec) {
            // Sets the title, the view-all visibility and the list items before the description
            // and icon are filled.
            super.bindSection(sec);
            TextFormatKt.safeSetTextHtmlOrHide(mDescription, sec.getDescription());

            if (sec.getIcon() != null) {
                String iconUrl = "https://static.example/icons/" + sec.getIcon() + ".svg";
                mSectionIcon.setVisibility(View.VISIBLE);
                ImageHelper.CustomRequestBuilder iconAction = ImageHelper.newRequestBuilder(itemView.getContext());
                iconAction.intoThumbnailView(mSectionIcon);
                iconAction.from(iconUrl);
                iconAction.send();
            } else {
                mSectionIcon.setVisibility(View.GONE);
            }

            subAdapter.updateSection(sec);
        }

        /**
         * Posts the whole section rather than a single show. The binding calls this from the play
         * button.
         */
        void onPlaySectionClicked() {
            EventBus.getDefault().post(new ContentSectionHolder(section));
        }

        /**
         * The binding calls this from the title, icon, description and view-all views alike.
         */
        @Override
        void onViewMoreClick() {
            EventBus.getDefault().post(new ContentSectionWrapper(section));
        }
    }

    /**
     * Featured section row: a pager of large show pages, a horizontal strip of round thumbnails,
     * and a blurred background of the selected show. Swiping the pager, scrolling the strip or
     * tapping a thumbnail each report an index to the callback. The outer adapter then rebinds,
     * and bindSectionAt moves the pager, strip and background to that index.
     */
    static class OpmlHeroSectionViewHolder extends SubsectionViewHolder {
        ImageView mAlbumArtBackground;
        WrapContentViewPager mHeroPager;

        /**
         * The last page this holder applied. Starting at -1 lets the first showPage(0) run, and
         * both listeners compare against it so an index that is already applied is not reported
         * again.
         */
        private int selectedPage = -1;

        OpmlHeroSectionViewHolder(View itemView, final IndexCallback callback) {
            super(itemView, true);

            Pair<Integer, Integer> screenDimens = ViewUtilsKt.getScreenDimens(itemView.getContext());
            // Half the shorter screen side. For a 1080 by 1920 screen this is 540 pixels, used as
            // the background height and as the pager's art size.
            int size = (int)(Math.min(screenDimens.first, screenDimens.second) * 0.5);

            // The cast requires the background's parent in the layout to be a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mAlbumArtBackground.getLayoutParams();
            lp.height = size;
            mAlbumArtBackground.setLayoutParams(lp);

            mTitle.setTextColor(ViewUtilsKt.getColorResource(itemView.getContext(), R.color.white));
            mContent.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            decoration = new EdgeSpacingDecoration(itemView.getContext(), R.dimen.base_margin, 0);
            mContent.addItemDecoration(decoration);

            pagerAdapter = new HeroPagerAdapter(size);
            subAdapter = new HeroSectionSubAdapter(callback);
            // The strip's stable ids come from show title hashes, in
            // HeroSectionSubAdapter.getItemId.
            subAdapter.setHasStableIds(true);

            mHeroPager.setAdapter(pagerAdapter);
            mContent.setAdapter(subAdapter);

            mHeroPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {}

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {}

                @Override
                public void onPageSelected(int newIndex) {
                    mHeroPager.onPageChanged(newIndex);
                    // Reports only real pages that differ from the one already applied.
                    if(newIndex > -1 && newIndex != selectedPage){
                        callback.onIndexChanged(newIndex);
                    }
                }

            });

            mContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Takes the first fully visible thumbnail, not the middle one. The value -1,
                    // returned when no thumbnail is fully visible, is ignored.
                    int centre = ((LinearLayoutManager) mContent.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    if(centre > -1 && centre != selectedPage){
                        callback.onIndexChanged(centre);
                    }
                }
            });
        }

        /**
         * The page argument is the shared index from the outer adapter. It is applied only when it
         * names an existing item: with 3 shows and page 5, or with no shows, the row keeps its
         * current page.
         */
        public void bindSectionAt(OpmlContentSection sec, int page) {
            this.section = sec;
            mTitle.setText(sec.getTitle());

            pagerAdapter.updateShows(sec, selectedPage);

            if (section.getItems().size() > 0 && page < section.getItems().size()) {
                showPage(page);
            }
        }

        /**
         * Does nothing when the index is already applied. selectedPage is updated before
         * setCurrentItem, so the onPageSelected that this call triggers sees the same index and
         * does not call back into the adapter. The cast below holds because the hero constructor
         * installs a HeroSectionSubAdapter.
         */
        private void showPage(int index) {
            if (selectedPage != index) {
                selectedPage = index;
                OpmlContentNode show = section.getItems().get(selectedPage);

                ImageHelper.CustomRequestBuilder artAction = ImageHelper.newRequestBuilder(itemView.getContext());
                artAction.into(mAlbumArtBackground);
                artAction.transform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 4));
                artAction.from(show.getImageUrl());
                artAction.resizeDimen(R.dimen.album_art_size_extra_extra_large);
                artAction.noPlaceholder();
                artAction.send();

                mHeroPager.setCurrentItem(selectedPage);

                ((HeroSectionSubAdapter) subAdapter).updateShows(section, selectedPage);
            }
        }

    }

    /**
     * Category row: a vertical list of compact items with standard dividers and an optional icon
     * and description. Its view-all link is hidden.
     */
    static class OpmlCompactSectionViewHolder extends SubsectionViewHolder {
        ImageView mSectionIcon;

        TextView mDescription;

        OpmlCompactSectionViewHolder(View itemView) {
            super(itemView, false);

            mContent.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            decoration = new DividerItemDecoration(itemView.getContext(), LinearLayoutManager.VERTICAL);
            // CATEGORY makes the sub-adapter inflate compact items. The list is not limited, so
            // every item is shown.
            subAdapter = new SectionSubAdapter(SectionSubAdapter.CATEGORY, false);
            mContent.setAdapter(subAdapter);
            mContent.addItemDecoration(decoration);
        }

        @Override
        public void bindSection(OpmlContentSection sec) {
            super.bindSection(sec);
            TextFormatKt.safeSetTextHtmlOrHide(mDescription, sec.getDescription());

            if (sec.getIcon() != null) {
                String iconUrl = "https://static.example/icons/" + sec.getIcon() + ".svg";
                mSectionIcon.setVisibility(View.VISIBLE);
                ImageHelper.CustomRequestBuilder iconAction = ImageHelper.newRequestBuilder(itemView.getContext());
                iconAction.intoThumbnailView(mSectionIcon);
                iconAction.from(iconUrl);
                iconAction.send();
            } else {
                mSectionIcon.setVisibility(View.GONE);
            }

            subAdapter.updateSection(sec);
        }
    }

    /**
     * Shared row base holding the title, the view-all link and a nested list. Subclasses assign
     * decoration, and must set subAdapter before bindSection is used.
     */
    abstract static class SubsectionViewHolder extends BaseViewHolder {
        TextView mTitle;
        TextView mViewMore;
        RecyclerView mContent;

        OpmlContentSection section;
        boolean showViewMore;

        RecyclerView.ItemDecoration decoration;
        protected SectionSubAdapter subAdapter;
        protected HeroPagerAdapter pagerAdapter;

        SubsectionViewHolder(View itemView, boolean showViewMore) {
            super(itemView);
            this.showViewMore = showViewMore;

            // The nested list sits inside the outer list, so its nested scrolling is turned off
            // and its size is treated as fixed.
            mContent.setNestedScrollingEnabled(false);
            mContent.setHasFixedSize(true);

            itemView.setBackgroundColor(ViewUtilsKt.getColorResource(itemView.getContext(), android.R.color.transparent));
        }

        /**
         * Needs subAdapter to be set. The hero and station rows use their own bind methods
         * instead.
         */
        public void bindSection(OpmlContentSection sec) {
            section = sec;
            mTitle.setText(sec.getTitle());
            subAdapter.updateSection(sec);

            if(showViewMore){
                mViewMore.setVisibility(View.VISIBLE);
            }
            else {
                mViewMore.setVisibility(View.GONE);
            }
        }

        /**
         * The binding calls this from the view-all link. It opens the bound section through a
         * ContentSectionWrapper event.
         */
        void onViewMoreClick() {
            EventBus.getDefault().post(new ContentSectionWrapper(section));
        }
    }

    /**
     * Nested list of one section's shows. Each instance creates holders of a single type, and a
     * limited instance caps the count. Example: a limited STANDARD instance with 7 items shows 3,
     * and with 2 items shows 2; a limited STATION instance would show up to 4.
     */
    public static class SectionSubAdapter extends RecyclerView.Adapter<SectionSubAdapter.ViewHolder> {
        /**
         * These values are also the outer adapter's view types, and its getItemId multiplies them
         * by 1000.
         */
        static final int HERO = 0;
        static final int STANDARD = 1;
        static final int LIBRARIAN = 3;
        static final int CATEGORY = 5;
        static final int STATION = 6;

        final List<OpmlContentNode> shows = new ArrayList<>();

        OpmlContentSection section = null;

        /**
         * Stays -1 for unlimited instances and is read only when limited is true.
         */
        int maxItems = -1;
        final int viewType;
        final boolean limited;

        SectionSubAdapter(int viewType, boolean limited) {
            this.viewType = viewType;
            this.limited = limited;
            if(limited){
                if(viewType != STATION) {
                    maxItems = 3;
                }
                else{
                    maxItems = 4;
                }
            }
        }

        /**
         * Copies the item references into shows, so later changes to the section's list appear
         * only after the next update.
         */
        public void updateSection(OpmlContentSection sec){
            section = sec;
            shows.clear();
            shows.addAll(section.getItems());
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {

            if(limited){
                return Math.min(shows.size(), maxItems);
            }

            return shows.size();
        }

        /**
         * Every row of one instance has the same type, the one given to the constructor.
         */
        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        /**
         * CATEGORY gets the compact layout and a CategoryViewHolder. Any other type gets a full
         * ShowViewHolder.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return (CATEGORY != viewType) ?
                    new ShowViewHolder(inflater.inflate(R.layout.item_explore_section_item, Objects.requireNonNull(parent), false)) :
                    new CategoryViewHolder(inflater.inflate(R.layout.item_explore_section_item_compact, Objects.requireNonNull(parent), false));
        }

        /**
         * Holders of other types are left unbound here; HeroSectionSubAdapter binds its own.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder instanceof CategoryViewHolder) {
                holder.bindShow(section, shows.get(position));
            } else if (holder instanceof ShowViewHolder) {
                ((ShowViewHolder) holder).bindShow(section, shows.get(position));
            }
        }

        /**
         * Base item holder: binds mAlbumArt and turns a tap on the whole item into a
         * ContentUrlHolder event carrying the show's url, its title and the art view.
         */
        public abstract static class ViewHolder extends RecyclerView.ViewHolder {
            ImageView mAlbumArt;

            protected OpmlContentNode show;

            ViewHolder(View itemView) {
                super(itemView);

                ButterKnife.bind(this, itemView);

                // The listener reads show at tap time, so it uses the most recently bound show.
                itemView.setOnClickListener(v -> onShowClicked());
            }

            protected void bindShow(OpmlContentSection sec, OpmlContentNode nshow) {
                // only keeps the bound show, subclasses fill their own views
                show = nshow;
            }

            private void onShowClicked() {
                EventBus.getDefault().post(new ContentUrlHolder(show.getUrl(), mAlbumArt, show.getTitle()));
            }
        }

        /**
         * Compact item with a title and thumbnail. A tap on the item opens the show through the
         * base listener, while a tap on the arrow opens the whole section.
         */
        static class CategoryViewHolder extends ViewHolder {

            OpmlContentSection section;

            TextView mTitle;

            ImageView mViewMoreArrow;

            CategoryViewHolder(View itemView) {
                super(itemView);

                // Reads section at tap time; bindShow sets it.
                mViewMoreArrow.setOnClickListener(v -> {
                    EventBus.getDefault().post(new ContentSectionWrapper(section));
                });
            }

            @Override
            public void bindShow(OpmlContentSection sec, OpmlContentNode show) {
                super.bindShow(sec, show);
                section = sec;

                mTitle.setText(show.getTitle());

                ImageHelper.CustomRequestBuilder iconAction = ImageHelper.newRequestBuilder(itemView.getContext());
                iconAction.intoThumbnailView(mAlbumArt);
                iconAction.from(show.getImageUrl());
                iconAction.send();
            }
        }

        /**
         * Full item with title, producer line, description and art. The binding wires the play
         * button to onPlayClick.
         */
        static class ShowViewHolder extends ViewHolder {
            TextView mTitle;
            TextView mSubtitle;
            TextView mDescription;
            FloatingActionButton mStartPlaying;

            ShowViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindShow(OpmlContentSection sec, OpmlContentNode show) {
                super.bindShow(sec, show);

                mTitle.setText(show.getTitle());

                // A null or empty producer hides the line. Otherwise the producer is formatted
                // into the string resource.
                if (!TextUtils.isEmpty(show.getProducer())) {
                    mSubtitle.setVisibility(View.VISIBLE);
                    TextFormatKt.safeSetTextHtmlOrHide(mSubtitle, itemView.getContext().getString(R.string.opml_produced_by, show.getProducer()));
                } else {
                    mSubtitle.setVisibility(View.GONE);
                }

                TextFormatKt.safeSetTextHtmlOrHide(mDescription, show.getDescription());

                ImageHelper.CustomRequestBuilder iconAction = ImageHelper.newRequestBuilder(itemView.getContext());
                iconAction.intoThumbnailView(mAlbumArt);
                iconAction.from(show.getImageUrl());
                iconAction.send();
            }

            /**
             * Posts only the show's url, whereas a tap on the item also sends the art view and
             * title.
             */
            public void onPlayClick() {
                EventBus.getDefault().post(new FeedUrlHolder(show.getUrl()));
            }
        }
    }

    /**
     * Last row when showLibrarian is on. It only shows its layout, and a tap posts a
     * PlayerCommandEvent.
     */
    private static class LibrarianViewHolder extends BaseViewHolder {

        LibrarianViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(v -> onLibrarianClick());
        }

        private void onLibrarianClick() {
            EventBus.getDefault().post(new PlayerCommandEvent());
        }
    }

    /**
     * Grid of whole station sections, one cell per section saved by setSections.
     */
    static class StationsSubAdapter extends RecyclerView.Adapter<StationsSubAdapter.StationItemHolder> {

        final List<OpmlContentSection> stations = new ArrayList<>();
        OpmlContentSection section = null;

        int maxItems = -1;
        final boolean limited;

        StationsSubAdapter(boolean limited) {
            this.limited = limited;
            if(limited){
                maxItems = 4;
            }
        }

        /**
         * Copies the list references. The section argument is kept and handed to each holder on
         * bind.
         */
        public void updateStations(OpmlContentSection section, List<OpmlContentSection> stations2){
            this.section = section;
            stations.clear();
            stations.addAll(stations2);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount(){

            if(limited){
                return Math.min(stations.size(), maxItems);
            }

            return stations.size();
        }

        @Override
        public int getItemViewType(int position) {
            return SectionSubAdapter.STATION;
        }

        @Override
        public StationItemHolder onCreateViewHolder(ViewGroup parent, int viewType){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new StationItemHolder(inflater.inflate(R.layout.item_home_station, parent, false));
        }

        @Override
        public void onBindViewHolder(StationItemHolder holder, int position){
            holder.bindStation(section, stations.get(position));
        }

        /**
         * Station cell with a blurred background, art and title. Taps on the cell or its hit
         * target open the station section, and the play button plays it.
         */
        static class StationItemHolder extends RecyclerView.ViewHolder {
            ImageView blurBackground;
            ImageView albumArt;
            TextView title;

            protected OpmlContentSection station;

            StationItemHolder(View itemView) {
                super(itemView);

                ButterKnife.bind(this, itemView);

                itemView.setOnClickListener(v -> openStation());
            }

            public void onStationClick(){
                EventBus.getDefault().post(new ContentSectionWrapper(station));
            }

            public void onStationPlayClick(){
                EventBus.getDefault().post(new ContentSectionHolder(station));
            }

            protected void bindStation(OpmlContentSection section, OpmlContentSection station2) {
                // Skips reloading when an equal station is bound again. Example: after a hero page
                // change the outer adapter rebinds every row and the grid is notified again, but
                // cells whose station is unchanged keep their images instead of each starting two
                // new loads.
                if (station == null || !station.equals(station2)) {
                    station = station2;

                    title.setText(station2.getTitle());

                    ImageHelper.CustomRequestBuilder blurAction = ImageHelper.newRequestBuilder(itemView.getContext());
                    blurAction.into(blurBackground);
                    blurAction.from(station2.getImageUrl());
                    blurAction.transform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 4));
                    blurAction.noPlaceholder();
                    blurAction.send();

                    ImageHelper.CustomRequestBuilder artAction = ImageHelper.newRequestBuilder(itemView.getContext());
                    artAction.intoThumbnailView(albumArt);
                    artAction.from(station2.getImageUrl());
                    artAction.send();
                }
            }

            private void openStation() {
                EventBus.getDefault().post(new ContentSectionWrapper(station));
            }
        }
    }

    /**
     * Round thumbnail strip of a hero row. selectedIndex marks the highlighted item, and the
     * callback is passed into every holder.
     */
    static class HeroSectionSubAdapter extends SectionSubAdapter {
        IndexCallback listener;

        private int selectedIndex = 0;

        HeroSectionSubAdapter(IndexCallback listener) {
            super(HERO, false);

            this.listener = listener;
        }

        /**
         * Like updateSection, but also stores which position is highlighted.
         */
        public void updateShows(OpmlContentSection sec, int newIndex){
            selectedIndex = newIndex;
            section = sec;
            shows.clear();
            shows.addAll(section.getItems());
            notifyDataSetChanged();
        }

        /**
         * Uses the title's hash, or the position when the title is null. The title is read from
         * the section rather than from the copy in shows.
         */
        @Override
        public long getItemId(int position) {
            return (section.getItems().get(position).getTitle() != null) ? section.getItems().get(position).getTitle().hashCode() : position;
        }

        /**
         * Ignores viewType; every item is a HeroShowViewHolder with the circle layout.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HeroShowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_show_circle, Objects.requireNonNull(parent), false), listener);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Only the item at selectedIndex is bound as selected.
            if (holder instanceof HeroShowViewHolder) {
                ((HeroShowViewHolder) holder).bindHeroShow(section, shows.get(position), selectedIndex == position);
            }
        }

        /**
         * Thumbnail that is highlighted and enlarged while selected. A tap on the selected item
         * opens the show; a tap on any other item asks the callback to select it.
         */
        static class HeroShowViewHolder extends ViewHolder {

            AppCompatImageView mSelectionHighlight;

            View card;

            /**
             * Selection state from this holder's last bind. Holders are recycled, so it may refer
             * to the show at another position.
             */
            private boolean selected = false;

            IndexCallback listener;

            HeroShowViewHolder(View itemView, IndexCallback listener) {
                super(itemView);

                this.listener = listener;
                card = itemView;

                // Runs after the binding, which the base constructor triggers, has already set
                // mSelectionHighlight.
                mSelectionHighlight.setVisibility(View.INVISIBLE);

                itemView.setOnClickListener(v -> onHeroShowClicked());
            }

            private void onHeroShowClicked(){
                if(selected) {
                    EventBus.getDefault().post(new ContentUrlHolder(show.getUrl(), mAlbumArt, show.getTitle()));
                }
                else{
                    // Goes through the callback instead of changing state here. The outer
                    // adapter's rebind then marks this item selected.
                    listener.onIndexChanged(getAdapterPosition());
                }
            }

            /**
             * Loads round art, tints the highlight with the colour taken from that art, and
             * animates only when the selected state changes. Example: a holder last bound as
             * selected and now bound as unselected scales the highlight from 1 to 0.75 and the
             * card from 1.2 to 1 over 250 ms.
             */
            public void bindHeroShow(OpmlContentSection sec, OpmlContentNode nshow, boolean select){
                super.bindShow(sec, nshow);

                boolean selectDelta = selected != select;
                selected = select;

                // Clears the previous tint so a recycled holder does not show the old show's
                // colour while the new colour loads.
                mSelectionHighlight.clearColorFilter();
                ImageHelper.CustomRequestBuilder iconAction = ImageHelper.newRequestBuilder(itemView.getContext());
                iconAction.intoThumbnailView(mAlbumArt);
                iconAction.from(nshow.getImageUrl());
                iconAction.transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop());
                iconAction.withListener(new ImageColorCacheListener(itemView.getContext(), nshow.getImageUrl()) {
                    @Override
                    public void onColorLoaded(int color, int darkColor) {
                        mSelectionHighlight.setColorFilter(color);
                    }
                });
                iconAction.send();

                if(selectDelta) {
                    if(select) {
                        mSelectionHighlight.setVisibility(View.VISIBLE);

                        Animation highlightScaleIn = new ScaleAnimation(0.75f, 1, 0.75f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        // setFillAfter keeps the final scale after the animation ends, so the card
                        // stays enlarged until a later deselect animation.
                        highlightScaleIn.setFillAfter(true);
                        highlightScaleIn.setDuration(250);
                        highlightScaleIn.setInterpolator(new AccelerateInterpolator());
                        mSelectionHighlight.startAnimation(highlightScaleIn);

                        Animation artScaleUp = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        artScaleUp.setFillAfter(true);
                        artScaleUp.setDuration(250);
                        artScaleUp.setInterpolator(new AccelerateInterpolator());
                        card.startAnimation(artScaleUp);
                    }
                    else{
                        Animation highlightScaleOut = new ScaleAnimation(1, 0.75f, 1, 0.75f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        highlightScaleOut.setFillAfter(true);
                        highlightScaleOut.setDuration(250);
                        highlightScaleOut.setInterpolator(new AccelerateInterpolator());
                        mSelectionHighlight.startAnimation(highlightScaleOut);

                        Animation artScaleDown = new ScaleAnimation(1.2f, 1, 1.2f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        artScaleDown.setFillAfter(true);
                        artScaleDown.setDuration(250);
                        artScaleDown.setInterpolator(new AccelerateInterpolator());
                        card.startAnimation(artScaleDown);
                    }
                }
                else if(!select){
                    mSelectionHighlight.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Pager with one large page per show, each inflated when the pager asks for it. The art is a
     * square of side itemSize, and taps on the art, title or description all open the show.
     */
    static class HeroPagerAdapter extends PagerAdapter {
        final List<OpmlContentNode> shows = new ArrayList<>();

        int itemSize;

        HeroPagerAdapter(int size) {
            itemSize = (int) size / 1;
        }

        public void updateShows(OpmlContentSection section, int newIndex){
            shows.clear();
            shows.addAll(section.getItems());
            notifyDataSetChanged();
        }

        /**
         * The view returned by instantiateItem is the page key, so that view is what gets removed
         * here.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return shows.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            OpmlContentNode show = shows.get(position);

            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup v = (ViewGroup) inflater.inflate(R.layout.item_explore_hero_viewpager, null);

            ImageView albumArt = v.findViewById(R.id.album_art);
            ViewGroup.LayoutParams lp = albumArt.getLayoutParams();

            // Square art whose side is the size the hero row computed.
            lp.width = lp.height = itemSize;
            albumArt.setLayoutParams(lp);

            TextView podcastTitle = v.findViewById(R.id.podcast_title);
            TextView description = v.findViewById(R.id.description);

            podcastTitle.setText(show.getTitle());
            description.setText(show.getDescription());

            ImageHelper.CustomRequestBuilder iconAction = ImageHelper.newRequestBuilder(container.getContext());
            iconAction.intoThumbnailView(albumArt);
            iconAction.from(show.getImageUrl());
            iconAction.send();

            albumArt.setOnClickListener(v2 -> EventBus.getDefault().post(new ContentUrlHolder(show.getUrl(), albumArt, show.getTitle())));
            podcastTitle.setOnClickListener(v1 -> EventBus.getDefault().post(new ContentUrlHolder(show.getUrl(), albumArt, show.getTitle())));
            description.setOnClickListener(v1 -> EventBus.getDefault().post(new ContentUrlHolder(show.getUrl(), albumArt, show.getTitle())));

            container.addView(v);

            return v;
        }

        /**
         * Matches by identity, because instantiateItem returns the page view itself.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
