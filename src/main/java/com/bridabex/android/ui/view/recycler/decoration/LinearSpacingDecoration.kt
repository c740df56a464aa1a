/*
 * Writes per-side item offsets from optional dimension resources, handling the first item's
 * leading edge on its own. The leading edge is the top when the layout manager scrolls vertically
 * and the left otherwise, while bottom and right are set for every item.
 */
package com.bridabex.android.ui.view.recycler.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Simple recycler spacing with specified offset values. Unspecified dimensions give an offset of -1,
 * except for the first item, which falls back to 0.
 */
class LinearSpacingDecoration constructor(
    context: Context,
    @DimenRes topDimenId: Int = -1,
    @DimenRes bottomDimenId: Int = -1,
    @DimenRes leftDimenId: Int = -1,
    @DimenRes rightDimenId: Int = -1,
    @DimenRes firstItemDimenId: Int = -1) : RecyclerView.ItemDecoration() {

    /**
     * Each dimension is read once at construction and truncated to whole pixels; -1 is kept as the
     * unset marker.
     */
    private val topSpacing = if (topDimenId != -1) context.resources.getDimension(topDimenId).toInt() else -1
    private val bottomSpacing = if (bottomDimenId != -1) context.resources.getDimension(bottomDimenId).toInt() else -1
    private val leftSpacing = if (leftDimenId != -1) context.resources.getDimension(leftDimenId).toInt() else -1
    private val rightSpacing = if (rightDimenId != -1) context.resources.getDimension(rightDimenId).toInt() else -1
    private val firstItemSpacing = if (firstItemDimenId != -1) context.resources.getDimension(firstItemDimenId).toInt() else -1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A missing layout manager counts as horizontal, so the left edge becomes the leading one.
        val isVertical = parent.layoutManager?.run { this.canScrollVertically() } ?: false
        if (isVertical) {
            // vertical list: spacing on top
            if (position == 0) {
                // Item 0 uses firstItemSpacing instead of topSpacing; e.g. with top 8px and first
                // item 16px, item 0 gets 16px and item 1 gets 8px above it.
                if (firstItemSpacing != -1) {
                    outRect.top = firstItemSpacing
                } else {
                    outRect.top = 0
                }
            } else {
                outRect.top = topSpacing
            }
        } else {
            // horizontal list: spacing on left
            if (position == 0) {
                if (firstItemSpacing != -1) {
                    outRect.left = firstItemSpacing
                } else {
                    outRect.left = 0
                }
            } else {
                outRect.left = leftSpacing
            }
        }
        // Trailing sides ignore orientation and position, so every item, the first included, gets
        // bottomSpacing and rightSpacing.
        outRect.bottom = bottomSpacing
        outRect.right = rightSpacing
    }
}
