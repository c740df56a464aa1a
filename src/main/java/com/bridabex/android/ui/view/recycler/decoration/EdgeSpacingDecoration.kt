/*
 * Gives the first and last adapter items the full edge size on their outer side and every other
 * side half of it, so the halves of two neighbours add up to one full gap. The orientation passed
 * in picks whether top/bottom or left/right offsets are set; only that one axis is written.
 */
package com.bridabex.android.ui.view.recycler.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.android.R

class EdgeSpacingDecoration : RecyclerView.ItemDecoration {

    private val edgeSize: Int
    private val halfSize: Int

    private val orientation: Int

    @JvmOverloads constructor(context: Context, dimenId: Int = R.dimen.double_margin, orientation: Int) {
        this.orientation = orientation
        this.edgeSize = context.resources.getDimension(dimenId).toInt()
        // Integer halving, e.g. 32px gives 16px, so neighbouring halves make one 32px gap; an odd
        // size drops a pixel.
        this.halfSize = edgeSize / 2
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Without an attached adapter no offsets are set, since the last position can't be known.
        val adapter = parent.adapter ?: return
        val position = parent.getChildAdapterPosition(view)
        val count = adapter.itemCount

        if (orientation == LinearLayoutManager.VERTICAL) {
            when (position) {
                0 -> {
                    outRect.top = edgeSize
                    outRect.bottom = halfSize
                }
                // With a single item, position 0 matches the first branch, so it gets edgeSize
                // before it and only halfSize after it.
                count -1 -> {
                    outRect.top = halfSize
                    outRect.bottom = edgeSize
                }
                else -> {
                    outRect.top = halfSize
                    outRect.bottom = halfSize
                }
            }
        } else {
            when (position) {
                0 -> {
                    outRect.left = edgeSize
                    outRect.right = halfSize
                }
                count -1 -> {
                    outRect.left = halfSize
                    outRect.right = edgeSize
                }
                else -> {
                    outRect.left = halfSize
                    outRect.right = halfSize
                }
            }
        }
    }
}
