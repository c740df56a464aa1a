package com.bridabex.android.ui.view.recycler.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Creates spacing for [columnCount] columns of equal width.
 *
 *
 * [spacingDimenId] is the full amount of spacing that should be used between all elements.
 * The spacing is only calculated along the X axis, and only the top is given this full spacing.
 */
class ColumnSpacingDecoration : RecyclerView.ItemDecoration {

    private var columnCount: Int
    private var spacing: Int

    @JvmOverloads constructor(context: Context, columnCount: Int, @DimenRes spacingDimenId: Int) {
        this.columnCount = columnCount
        this.spacing = context.resources.getDimension(spacingDimenId).toInt()
        val halfSpacing = spacing / 2
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every item gets the full spacing on top, including the first row.
        outRect.top = spacing
        val position = parent.getChildAdapterPosition(view)
        val column = position % columnCount

        // With 3 columns and spacing 30, left/right are 30/10, 20/20 and 10/30. Each column gives
        // up 40 and inner gaps stay 30. Multiplying before dividing limits integer rounding.
        outRect.left = spacing - column * spacing / columnCount
        outRect.right = (column + 1) * spacing / columnCount
    }
}
