/*
 * Adds headerSpace above view holders that implement EdgeSpacingMarker, except at adapter position
 * 0, and no top offset above any other item. An optional first-item dimension then overrides the
 * top offset of position 0 whatever its holder type; only the top offset is ever set.
 */
package com.bridabex.android.ui.view.recycler.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.android.R

class SectionHeaderSpacingDecoration: RecyclerView.ItemDecoration {

    private var headerSpace: Int
    private var firstItemOverride: Int

    @JvmOverloads constructor(@DimenRes headerSpacingDimenId: Int = R.dimen.double_margin,
                              @DimenRes optionalFirstItemSpacingDimenId: Int = -1,
                              context: Context) {
        // The context comes last, so Kotlin callers relying on the defaults must pass it by name.
        this.headerSpace = context.resources.getDimension(headerSpacingDimenId).toInt()
        this.firstItemOverride = if (optionalFirstItemSpacingDimenId != -1) {
            context.resources.getDimension(optionalFirstItemSpacingDimenId).toInt()
        }
        else -1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val viewHolder = parent.getChildViewHolder(view)
        val position = parent.getChildAdapterPosition(view)

        if (viewHolder is EdgeSpacingMarker) {
            if (position != 0) {
                outRect.top = headerSpace
            } else {
                outRect.top = 0
            }
        } else {
            outRect.top = 0
        }

        // Runs after the marker check so the override wins; e.g. a 24px override gives item 0 a
        // 24px top even if its holder isn't marked.
        if (position == 0) {
            if (firstItemOverride != -1) {
                outRect.top = firstItemOverride
            }
        }
    }

    /** Implemented by view holders that get the header spacing above them. */
    interface EdgeSpacingMarker
}
