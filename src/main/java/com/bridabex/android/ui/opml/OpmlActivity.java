/*
 * Shows the contents of an OPML document in a sectioned list and opens a show when one of its
 * entries is tapped. launch puts the document URL into the intent, and onCreate starts a loader
 * that reads that URL back in onCreateLoader. onLoadFinished then either closes the screen on a
 * null result or sets the toolbar title and hands the sections to the adapter. Taps reach
 * onShowClickEvent through the default EventBus, which the activity joins in onCreate and leaves
 * in onDestroy.
 */
package com.bridabex.android.ui.opml;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridabex.android.R;
import com.bridabex.android.opml.OpmlLoader;
import com.bridabex.android.model.object.OpmlContent;
import androidx.appcompat.app.AppCompatActivity;
import com.bridabex.android.event.ContentUrlHolder;
import com.bridabex.android.ui.show.ShowActivity;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class OpmlActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<OpmlContent> {

    @BindView(R.id.content) RecyclerView mContent;
    @BindView(R.id.toolbar) Toolbar mToolbar;

    SectionedOpmlAdapter adapter;

    /**
     * The extra key used here must match the one onCreateLoader reads; with a different key the
     * loader would get a null URL.
     */
    public static void launch(Context from, String opmlUrl) {
        timber.log.Timber.d("Opening %s opml URL", opmlUrl);
        Intent targetIntent = new Intent(from, OpmlActivity.class);
        targetIntent.putExtra("OpmlUrl", opmlUrl);
        from.startActivity(targetIntent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opml);
        ButterKnife.bind(this);
        // Registration relies on the @Subscribe method below, and tap events posted before this
        // point or after onDestroy are not delivered here.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.activity_title_opml);

        adapter = new SectionedOpmlAdapter(this, false, false);
        mContent.setLayoutManager(new LinearLayoutManager(this));
        mContent.setAdapter(adapter);

        // If a loader with this id already exists, as after a rotation, LoaderManager reuses it
        // and redelivers its last result instead of calling onCreateLoader again.
        getSupportLoaderManager().initLoader(OpmlLoader.loaderId, null, this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override public Loader<OpmlContent> onCreateLoader(int id, Bundle args) {
        return new OpmlLoader(this, getIntent().getStringExtra("OpmlUrl"));
    }

    @Override public void onLoadFinished(Loader<OpmlContent> loader, OpmlContent sectionedData) {
        timber.log.Timber.d("Sectioned data is here %s", sectionedData);
        // A null result leaves nothing to show, so the activity closes right after the toast.
        if (sectionedData == null) {
            Toast.makeText(this, R.string.error_cannot_load_opml, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // An empty or null title falls back to the default title already set in onCreate.
            if (!TextUtils.isEmpty(sectionedData.getTitle())) {
                getSupportActionBar().setTitle(sectionedData.getTitle());
            } else {
                getSupportActionBar().setTitle(R.string.activity_title_opml);
            }
            adapter.setSections(sectionedData);
        }
    }

    @Override public void onLoaderReset(Loader<OpmlContent> loader) {
        //Do nothing
    }

    /**
     * Delivered on the main thread, since it starts an activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowClickEvent(ContentUrlHolder tapEvent) {
        ShowActivity.Companion.startWithFeedUrl(this, tapEvent.contentUrl, null, null);
    }
}
