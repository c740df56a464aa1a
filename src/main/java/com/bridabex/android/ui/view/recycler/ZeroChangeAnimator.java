package com.bridabex.android.ui.view.recycler;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator whose change animations take no time.
 */
public class ZeroChangeAnimator extends DefaultItemAnimator {

    public ZeroChangeAnimator() {
        // Only the change duration is zeroed. Add, remove and move animations keep
        // DefaultItemAnimator timings.
        this.setChangeDuration(0);
    }
}
