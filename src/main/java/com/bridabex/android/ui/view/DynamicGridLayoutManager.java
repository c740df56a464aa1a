/*
 * Builds a grid layout manager whose column count comes from the default display's width divided
 * by a fixed tile dimension; callers can also pass the column count directly.
 */
package com.bridabex.android.ui.view;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.bridabex.android.R;
import com.bridabex.android.BridaBexApp;

public class DynamicGridLayoutManager extends GridLayoutManager {

    /**
     * The span count is measured once, when this is called, and stays fixed for the returned
     * instance.
     */
    public static DynamicGridLayoutManager createForDisplay(Context context) {
        int spans = computeSpanCount(context);
        return create(context, spans);
    }

    public static DynamicGridLayoutManager create(Context context, int spans) {
        return new DynamicGridLayoutManager(context, spans);
    }

    public DynamicGridLayoutManager(Context context, int spans) {
        super(context, spans);
    }

    // Number of subscription tiles that fit across the screen width, rounded.
    private static int computeSpanCount(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float screenWidth = metrics.widthPixels;
        // Read through the application singleton's resources, not through the context passed in.
        float tileSize = BridaBexApp.getInstance().getResources().getDimensionPixelSize(R.dimen.subscription_list_tile_size);
        // Rounds to nearest, e.g. a 1080 px width over a 300 px tile gives 3.6, so 4 spans.
        return Math.round(screenWidth / tileSize);
    }
}
