/*
 * Hosts a RefineFragment for a preference tag passed in the launching intent, under a toolbar
 * whose title also comes from the intent. start() launches the activity for a result, and the up
 * button finishes it with RESULT_OK.
 */
package com.bridabex.android.ui.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridabex.android.R;
import com.bridabex.android.ui.BaseActivity;

public class RefineActivity extends BaseActivity {
    public static void start(Activity activity, String prefTag, String title) {
        Intent intent = new Intent(activity, RefineActivity.class);
        intent.putExtra("prefTag", prefTag);
        intent.putExtra("title", title);
        // The caller's onActivityResult must check for request code 45678 to react when this
        // screen closes.
        activity.startActivityForResult(intent, 45678);
    }

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refine);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Extras are present when the activity is opened through start(). getString falls back to
        // the filter title when "title" is missing or null.
        String title = getIntent().getExtras().getString("title", getString(R.string.activity_title_filter));

        getSupportActionBar().setTitle(title);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null)
        getFragmentManager().beginTransaction().add(
                R.id.content,
                RefineFragment.newInstance(getIntent().getStringExtra("prefTag")),
                "Refine"
        ).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == android.R.id.home) {
            handled = true;
            // Up always reports RESULT_OK, so the caller cannot tell whether anything was changed.
            setResult(RESULT_OK);
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu is shown but has no items.
        return true;
    }
}
