/*
 * Tests the podcast search screen against the local search server. A query is typed into the
 * SearchView without submitting, then the RecyclerView is polled. A view type of 0 is taken as a
 * show row; any other type is taken as the empty state. await polls up to 300 times with 20 ms
 * sleeps, about 6 s, idling the main looper each time, then asserts the condition. rowText forces
 * a layout, because the layout manager returns no views before one.
 */
package com.bridabex.android.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import com.bridabex.android.R;
import com.bridabex.android.StartApp;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StubServer;

/** Podcast search against the stand-in search server, which knows the stand-in feed host's shows. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private Application app;
    private Activity search;
    private RecyclerView results;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Launched by class name.
        search = StartApp.launch(new Intent().setClassName(app, "com.bridabex.android.ui.search.SearchActivity"));
        results = search.findViewById(R.id.recycler);
    }

    /**
     * Passing false sets the text without submitting, so the screen has to search as the text
     * changes.
     */
    private void type(String query) {
        ((SearchView) search.findViewById(R.id.search_view)).setQuery(query, false);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            StartApp.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private String rowText(int position) {
        // Measuring and laying out at 720 × 1280 gives the layout manager child views; without it
        // findViewByPosition returns null.
        results.measure(0, 0);
        results.layout(0, 0, 720, 1280);
        return ((TextView) results.getLayoutManager().findViewByPosition(position).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void aQueryFindsTheMatchingShowOnlyAndOpensIt() throws Exception {
        type("night walks");
        // A count of 1 with view type 0 means the matching show is the only result.
        await(() -> results.getAdapter().getItemCount() == 1 && results.getAdapter().getItemViewType(0) == 0);
        assertEquals("Night Walks", rowText(0));

        // Clicking the row is expected to start ShowActivity, with the show's feed URL in the
        // "url" extra.
        results.getLayoutManager().findViewByPosition(0).performClick();
        StartApp.idle();
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals("com.bridabex.android.ui.show.ShowActivity", show.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/feeds/night-walks.rss", show.getStringExtra("url"));
    }

    @Test
    public void noMatchOrNoQueryShowsTheEmptyState() throws Exception {
        type("kitchen");
        // A result list is shown first, so the next wait sees a switch to the empty state rather
        // than a starting state.
        await(() -> results.getAdapter().getItemViewType(0) == 0);
        type("zzzz");
        await(() -> results.getAdapter().getItemCount() == 1 && results.getAdapter().getItemViewType(0) != 0);
        results.measure(0, 0);
        results.layout(0, 0, 720, 1280);
        TextView label = results.getLayoutManager().findViewByPosition(0).findViewById(R.id.label);
        // The empty-state view may have no label; when it does, the label must read no_results.
        assertTrue(label == null || app.getString(R.string.no_results).contentEquals(label.getText()));

        type("kitchen");
        await(() -> results.getAdapter().getItemViewType(0) == 0);
        // Clearing the query must bring back the single empty-state row.
        type("");
        await(() -> results.getAdapter().getItemCount() == 1 && results.getAdapter().getItemViewType(0) != 0);
    }

    @Test
    public void aServerErrorIsShown() throws Exception {
        // This query is expected to fail on the server, and the screen then shows search_error as
        // a toast.
        type("error");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.search_error), ShadowToast.getTextOfLatestToast());
    }
}
