/*
 * Explicitly sets all four item offsets to zero; the context argument is accepted but not used.
 */
package com.bridabex.android.ui.view.recycler.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ZeroSpacingDecoration : RecyclerView.ItemDecoration {

    constructor(context: Context) {}

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = 0
        outRect.bottom = 0

        outRect.left = 0
        outRect.right = 0
    }
}
