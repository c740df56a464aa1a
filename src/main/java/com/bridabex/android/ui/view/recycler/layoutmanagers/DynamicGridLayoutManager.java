package com.bridabex.android.ui.view.recycler.layoutmanagers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link GridLayoutManager} that injects the computed column size into the layout params of
 * each child.
 */
public class DynamicGridLayoutManager extends GridLayoutManager {

    /**
     * this value is used by {@link #generateLayoutParams} to force only the view width (true)
     * or both width and height (false) from injected column size.
     */
    static boolean widthOnly = false;

    /**
     * item width
     */
    private int itemWidth;

    /**
     * Use {@link #newInstance(android.content.Context, int)}
     * @param itemWidth square side of the view in pixel
     */
    private DynamicGridLayoutManager(Context context, int span, int itemWidth) {
        super(context, span);
        this.itemWidth = itemWidth;
    }

    /**
     * Create an instance from target total span
     * @param span total span
     */
    public static DynamicGridLayoutManager newInstance(Context context, int span) {
        // The span passes through unchanged. Only the cell width is derived from the display.
        Pair<Integer, Integer> size = computeSpanAndWidth(context, span);
        return new DynamicGridLayoutManager(context, size.first, size.second);
    }



    /**
     * Force size of every child. Size is equal to column width.
     */
    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // widthOnly is static, so changing it affects every instance at once.
        RecyclerView.LayoutParams cachedParams = super.generateLayoutParams(lp);
        if (widthOnly) {
            cachedParams.width = itemWidth;
        } else {
            // Every child gets itemWidth as both width and height, replacing the sizes from its
            // own layout params.
            cachedParams.width = cachedParams.height = itemWidth;
        }
        return cachedParams;

    }

    /**
     * Force size of every child. Size is equal to column width.
     */
    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        // Params inflated from XML attributes are sized the same way.
        RecyclerView.LayoutParams cachedParams = super.generateLayoutParams(c, attrs);
        if (widthOnly) {
            cachedParams.width = itemWidth;
        } else {
            cachedParams.width = cachedParams.height = itemWidth;
        }
        return cachedParams;

    }

    /**
     * Compute squared side size in pixel of the view
     * @param span number of views in each row
     * @return [span, itemWidth]
     */
    private static Pair<Integer, Integer> computeSpanAndWidth(Context context, int span) {
        // The width comes from the whole display, not from the RecyclerView, so cells fill a row
        // exactly only when the list spans the screen.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // Example: a 1080 px display with span 4 gives 270, and span 7 gives 154, leaving 2 px
        // unused. A span of 0 gives Integer.MAX_VALUE through the float cast.
        int itemWidth = (int) ((float)metrics.widthPixels / (float) span);
        // width is truncated, so the total width of all columns may be less than the display width

        return new Pair<Integer, Integer>(span, itemWidth);

    }
}
