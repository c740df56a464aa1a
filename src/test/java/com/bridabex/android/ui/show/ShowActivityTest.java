package com.bridabex.android.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.bridabex.android.R;
import com.bridabex.android.StartApp;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.StubServer;

/** The show page (J7, J8): opened from the stand-in feed host by its feed URL. */
@RunWith(RobolectricTestRunner.class)
public class ShowActivityTest {
    private Application app;
    private ShowActivity show;
    private RecyclerView episodes;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        show = (ShowActivity) StartApp.launch(new Intent(app, ShowActivity.class)
                .putExtra("url", "http://127.0.0.1:18080/feeds/tiny-kitchen.rss"));
        episodes = show.findViewById(R.id.recycler);
        await(() -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() >= 3);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            StartApp.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private String followLabel() {
        return ((TextView) show.findViewById(R.id.follow)).getText().toString();
    }

    @Test
    public void opensWithItsEpisodesThenFollowAndUnfollow() throws Exception {
        assertEquals("Tiny Kitchen", ((TextView) show.findViewById(R.id.title)).getText().toString());
        assertEquals(app.getString(R.string.follow), followLabel());
        show.findViewById(R.id.follow).performClick();
        await(() -> app.getString(R.string.unfollow).equals(followLabel()));
        show.findViewById(R.id.follow).performClick();
        await(() -> app.getString(R.string.follow).equals(followLabel()));
    }
}
