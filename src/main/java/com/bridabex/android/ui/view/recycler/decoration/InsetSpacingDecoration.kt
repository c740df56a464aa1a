/*
 * Puts fixed vertical and horizontal spacing around every item on all four sides, except that the
 * first adapter item loses its leading offset along each axis its layout manager scrolls.
 */
package com.bridabex.android.ui.view.recycler.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.android.R
import com.bridabex.android.dpToPx

class InsetSpacingDecoration : RecyclerView.ItemDecoration {

    private val horizontalSpacing: Int
    private val verticalSpacing: Int
    private val fixedSpacing: Int

    @JvmOverloads constructor(context: Context,
                              @DimenRes verticalDimenId: Int = R.dimen.double_margin,
                              @DimenRes horizontalDimenId: Int = R.dimen.double_margin) {
        // -1 means no dimension and gives zero; the defaults resolve double_margin for both axes.
        this.horizontalSpacing = if (horizontalDimenId != -1) context.resources.getDimension(horizontalDimenId).toInt() else 0
        this.verticalSpacing = if (verticalDimenId != -1) context.resources.getDimension(verticalDimenId).toInt() else 0
        this.fixedSpacing = 1.dpToPx()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        parent.getChildViewHolder(view)

        // The first item of a vertically scrolling list gets no top offset, so it sits flush; with
        // no layout manager it keeps verticalSpacing on top.
        if (parent.getChildAdapterPosition(view) == 0 && parent.layoutManager != null && parent.layoutManager!!.canScrollVertically()) {
            outRect.top = 0
        } else {
            outRect.top = verticalSpacing
        }
        outRect.bottom = verticalSpacing


        // Same rule on the horizontal axis; a layout manager scrolling both ways would clear both
        // leading offsets of item 0.
        if (parent.getChildAdapterPosition(view) == 0 && parent.layoutManager != null && parent.layoutManager!!.canScrollHorizontally()) {
            outRect.left = 0
        } else {
            outRect.left = horizontalSpacing
        }
        outRect.right = horizontalSpacing
    }
}
