/*
 * Shows full-text episode search results from a cursor and bolds the first place the query
 * appears. setQuery stores the query and a lower-case copy. Each holder's bindCursor checks the
 * row's lower-cased title first, then its HTML-stripped description. A tap moves the adapter's
 * shared cursor to that row, parses its episode id and posts an EpisodeClickEvent on the default
 * EventBus.
 */
package com.bridabex.android.ui.show.episode_search;

import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bridabex.android.R;
import com.bridabex.android.ui.adapter.CursorRecyclerAdapter;
import com.bridabex.android.helper.TextFormatKt;
import com.bridabex.android.util.CursorExtensionsKt;

import org.greenrobot.eventbus.EventBus;

public class EpisodeFTSAdapter extends CursorRecyclerAdapter<CursorRecyclerAdapter.CursorViewHolder>
{
  public String query;
  /**
   * Lower-cased once in setQuery so each bind reuses it; it is null until setQuery runs, and then
   * bindCursor throws on contains.
   */
  public String lowerQuery;

  public EpisodeFTSAdapter()
  {
    super(EpisodeFTSViewHolder.class, R.layout.item_searchresult_episodetext);
  }

  public void clear()
  {
    changeCursor(null);
  }

  @Override
  protected void bindView(CursorRecyclerAdapter.CursorViewHolder holder, int position, Cursor cursor)
  {
    holder.bindCursor(cursor);
  }

  @Override
  public CursorRecyclerAdapter.CursorViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return new EpisodeFTSViewHolder(LayoutInflater.from(parent.getContext()).inflate(this.rowIdColumn, parent, false));
  }

  public void setQuery(String query)
  {
    this.query = query;
    this.lowerQuery = this.query.toLowerCase();
  }

  public static class EpisodeClickEvent
  {
    public long episodeId;

    public EpisodeClickEvent(long episodeId)
    {
      this.episodeId = episodeId;
    }
  }

  class EpisodeFTSViewHolder extends EpisodeFTSAdapter.SearchViewHolder
  {
    TextView mDescription;

    TextView mTitle;

    public EpisodeFTSViewHolder(View view)
    {
      super(view);
      ButterKnife.bind(this, view);
      view.setOnClickListener(clicked -> {
        // Repositions the same cursor the adapter binds rows from, using the holder's current
        // adapter position.
        EpisodeFTSAdapter.this.cursor.moveToPosition(getAdapterPosition());
        // The id column is read as text and parsed, so a non-numeric value throws
        // NumberFormatException.
        long episodeId = Long.parseLong(CursorExtensionsKt.getStringColumn(EpisodeFTSAdapter.this.cursor, "episode_fts_episode_id"));
        EventBus.getDefault().post(new EpisodeFTSAdapter.EpisodeClickEvent(episodeId));
      });
    }

    @Override
    public void bindCursor(Cursor cursor)
    {
      String title = CursorExtensionsKt.getStringColumn(cursor, "episode_fts_title");
      String lowerTitle = title.toLowerCase();
      String description = TextFormatKt.getTextFromHtml(CursorExtensionsKt.getStringColumn(cursor, "episode_fts_description"));
      String lowerDescription = description.toLowerCase();
      SpannableStringBuilder builder;
      int start;
      if (lowerTitle.contains(EpisodeFTSAdapter.this.lowerQuery))
      {
        this.mDescription.setText(description);
        start = lowerTitle.indexOf(EpisodeFTSAdapter.this.lowerQuery);
        builder = new SpannableStringBuilder(title);
        // StyleSpan(1) is bold and flag 18 is SPAN_INCLUSIVE_INCLUSIVE; the index found in the
        // lower-cased title is applied to the original title.
        builder.setSpan(new StyleSpan(1), start, EpisodeFTSAdapter.this.lowerQuery.length() + start, 18);
        this.mTitle.setText(builder);
        return;
      }
      if (lowerDescription.contains(EpisodeFTSAdapter.this.lowerQuery))
      {
        this.mTitle.setText(title);
        start = lowerDescription.indexOf(EpisodeFTSAdapter.this.lowerQuery);
        // Only the text before the match is searched, so the nearest full stop before it marks
        // where that sentence starts; a dot at index 0 is not trimmed.
        int lastDot = lowerDescription.substring(0, start).lastIndexOf(".");
        // Show the description from the sentence that contains the match
        if (lastDot > 0)
        {
          // Skips the dot and one following character, then the three-character ellipsis shifts
          // the match. For "Intro. Then we talk cats" and the query "cats", start is 20 and
          // lastDot goes from 5 to 7. The text becomes "...Then we talk cats" and start becomes
          // 20-7+3=16.
          lastDot += 2;
          description = "..." + description.substring(lastDot);
          start = start - lastDot + 3;
        }
        builder = new SpannableStringBuilder(description);
        builder.setSpan(new StyleSpan(1), start, EpisodeFTSAdapter.this.lowerQuery.length() + start, 18);
        this.mDescription.setText(builder);
        return;
      }
      // Neither field contains the query, so both are shown without highlighting.
      this.mTitle.setText(title);
      this.mDescription.setText(description);
    }
  }

  public static abstract class SearchViewHolder extends CursorRecyclerAdapter.CursorViewHolder
  {
    public SearchViewHolder(View view)
    {
      super(view);
    }
  }
}
