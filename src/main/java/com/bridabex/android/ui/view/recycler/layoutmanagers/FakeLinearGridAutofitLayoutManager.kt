/*
 * Sizes items of a vertical grid so that a fixed column count, doubled in landscape, fills the
 * shorter screen side. The constructor sets the span count and calls remeasure, which turns
 * display metrics and a margin resource into one column width and passes it to setColumnWidth.
 * That raises columnWidthChanged, so the first onLayoutChildren measures once more and clears the
 * flag. Both layout-params factories then give items that width with wrap-content height.
 */
package com.bridabex.android.ui.view.recycler.layoutmanagers

import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class FakeLinearGridAutofitLayoutManager : GridLayoutManager {
    private var context: Context? = null
    private var screenSpaceAvailable = 0
    private var itemWidth = 0
    private var marginRes = 0
    private var columnWidthChanged = false
    private var columnCount = 0

    constructor(ctx: Context, marginRes: Int, columnCnt: Int) : super(ctx, 1) {
        context = ctx.applicationContext
        this.marginRes = marginRes
        // Landscape gets twice as many columns
        columnCount = when (ctx.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> columnCnt
            Configuration.ORIENTATION_LANDSCAPE -> columnCnt * 2
            else -> columnCnt
        }
        setSpanCount(columnCount)
        // Orientation 1 is RecyclerView's vertical orientation, so columns run across the screen.
        setOrientation(1)
        remeasure(context, marginRes)
    }

    protected constructor() : super(null, 0) {}

    private fun checkedColumnWidth(context: Context, colWidth: Int): Int {
        // A zero or negative share falls back to 48dp in pixels, which is 96 at density 2.0.
        return if (colWidth > 0) {
            colWidth
        } else {
            val r = context.resources
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, r.displayMetrics).toInt()
        }
    }

    // Splits the shorter screen side, minus the margins, evenly over the columns
    private fun remeasure(context: Context?, marginRes: Int) {
        val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = DisplayMetrics()
        wm.defaultDisplay.getMetrics(display)
        // The shorter side is used in either orientation, so landscape, with its doubled columns,
        // gets narrower items.
        val innerWidth = Math.min(display.widthPixels, display.heightPixels)
        val margin = context.resources.getDimension(marginRes).toInt()
        // Each column has a margin on its left, plus one closing margin. A 1080px side, a 16px
        // margin and 3 columns leave 1080 - 64 = 1016, which gives 338 per column after integer
        // division.
        screenSpaceAvailable = innerWidth - margin * (columnCount + 1)
        setColumnWidth(checkedColumnWidth(context, screenSpaceAvailable / columnCount))
    }

    private fun setColumnWidth(itemSize: Int) {
        // Non-positive sizes and repeats of the current width are ignored, so the flag rises only
        // on a real change.
        if (itemSize > 0 && itemSize != itemWidth) {
            itemWidth = itemSize
            columnWidthChanged = true
        }
    }

    public override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return GridLayoutManager.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT)
    }

    public override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        if (columnWidthChanged && itemWidth > 0 && screenSpaceAvailable > 0) {
            remeasure(context, marginRes)
            columnWidthChanged = false
        }
        super.onLayoutChildren(recycler, state)
    }

    /**
     * params are copied into grid params, which get the computed width and wrap-content height.
     */
    override fun generateLayoutParams(params: ViewGroup.LayoutParams?): RecyclerView.LayoutParams {
        val layoutParams = super.generateLayoutParams(params)
        layoutParams.width = itemWidth
        layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT
        return layoutParams
    }
}
