/*
 * Acts as a screenless entry point: whether it is created or handed a new intent, it passes any
 * "deeplink" string extra to the deep link helper and then finishes at once.
 */
package com.bridabex.android.ui.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.bridabex.android.helper.DeepLinkHelper;

public class DeepLinkLauncherActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate sends the launch intent through onNewIntent, so first launches and later
        // deliveries share one path.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeepLink(intent);
    }

    private void handleDeepLink(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("deeplink")) {
                String url = intent.getStringExtra("deeplink");
                DeepLinkHelper.create(this).processDeepLink(url);
            }
        }
        // finish runs on every path, even when no extra is present, so the activity never stays on
        // screen.
        finish();
    }
}
