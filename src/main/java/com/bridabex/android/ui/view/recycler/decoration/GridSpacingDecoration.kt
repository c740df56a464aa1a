/*
 * Spaces grid items horizontally by giving each one half the spacing on both left and right, so
 * neighbours end up one full spacing apart. The span count is doubled unless the orientation is
 * portrait or undefined, and the column is the adapter position modulo that count.
 */
package com.bridabex.android.ui.view.recycler.decoration

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration : RecyclerView.ItemDecoration {

    private val spacing: Int
    private val spanCount: Int

    @JvmOverloads constructor(context: Context, @DimenRes spacingDimenId: Int = -1, spanCount: Int) {
        // -1 stands for no dimension and gives zero spacing.
        this.spacing = if (spacingDimenId != -1) context.resources.getDimension(spacingDimenId).toInt() else 0

        // Landscape doubles the span count.
        val orientation = context.resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_UNDEFINED || orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.spanCount = spanCount
        } else {
            this.spanCount = spanCount * 2
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount

        // All three branches set the same values, so every column gets spacing/2 per side; e.g.
        // 16px spacing gives 8px left and 8px right.
        when (column) {
            0 -> {
                outRect.left = spacing / 2
                outRect.right = spacing / 2
            }
            spanCount - 1 -> {
                outRect.left = spacing / 2
                outRect.right = spacing / 2
            }
            else -> {
                outRect.left = spacing / 2
                outRect.right = spacing / 2
            }
        }
    }
}
