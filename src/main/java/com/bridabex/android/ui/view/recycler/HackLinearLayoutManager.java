/*
 * LinearLayoutManager that reports no support for predictive item animations, so RecyclerView
 * skips the pre-layout pass it would otherwise use to animate items entering and leaving.
 */
package com.bridabex.android.ui.view.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class HackLinearLayoutManager extends LinearLayoutManager {

    public HackLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public HackLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
