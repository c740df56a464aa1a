/*
 * getItemOffsets reserves a gap of size pixels after every item except the last, at its bottom in
 * a vertical list and at its right in a horizontal one, and onDraw fills exactly that gap with
 * paint. Both go through isLast, so gaps and lines stay matched. Any orientation other than
 * VERTICAL is drawn as horizontal.
 */
package com.bridabex.android.ui.view.recycler.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a one-pixel line of the given color between the items of a list, across it for a
 * vertical list and down it for a horizontal one. No line follows the last item.
 */
class DividerDecoration(context: Context, private val orientation: Int, color: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }
    /**
     * Integer halving of the density: 1.0 gives 0, raised to 1; 2.0 and 3.0 give 1; 4.0 gives 2.
     */
    private val size = Math.max(1, context.resources.displayMetrics.density.toInt() / 2)

    private fun isLast(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position, such as one being removed, counts as last and gets
        // neither a gap nor a line.
        return position == RecyclerView.NO_POSITION || position == (parent.adapter?.itemCount ?: 0) - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0)
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size)
        } else {
            outRect.set(0, 0, size, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLast(child, parent)) continue
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Adding translationY keeps the line under its item while the item animates.
                val top = child.bottom.toFloat() + child.translationY
                c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + size, paint)
            } else {
                val left = child.right.toFloat() + child.translationX
                c.drawRect(left, parent.paddingTop.toFloat(), left + size, (parent.height - parent.paddingBottom).toFloat(), paint)
            }
        }
    }
}
