package com.bridabex.android.ui.view.recycler.itemDecorations

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws [divider] (the theme's list divider when null) below each row of a vertical list
 * (orientation 1), or to the right of each row of a horizontal one (orientation 0). Rows whose
 * holder is a [NoDivider] get none.
 */
class OptionalDividerItemDecoration(context: Context, private val orientation: Int, divider: Drawable?) : RecyclerView.ItemDecoration() {

    /**
     * Marks a view holder whose row is drawn without a divider.
     */
    interface NoDivider

    private val divider: Drawable? = divider ?: context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider)).run {
        val d = getDrawable(0)
        recycle()
        d
    }

    private fun hasDivider(view: View, parent: RecyclerView) = parent.getChildViewHolder(view) !is NoDivider

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider
        if (d == null || !hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0)
        } else if (orientation == 1) {
            outRect.set(0, 0, 0, d.intrinsicHeight)
        } else {
            outRect.set(0, 0, d.intrinsicWidth, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent)) continue
            if (orientation == 1) {
                val top = child.bottom + child.translationY.toInt()
                d.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + d.intrinsicHeight)
            } else {
                val left = child.right + child.translationX.toInt()
                d.setBounds(left, parent.paddingTop, left + d.intrinsicWidth, parent.height - parent.paddingBottom)
            }
            d.draw(c)
        }
    }
}
