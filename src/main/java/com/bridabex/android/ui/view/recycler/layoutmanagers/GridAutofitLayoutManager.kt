/*
 * Sizes items of a vertical grid so that a column count, doubled outside portrait, fills the
 * shorter screen side. The init block picks the count through configureColumns. Then remeasure
 * divides the shorter side, less the margins, by that count and passes the result to
 * setColumnWidth, which stores itemWidth and raises columnWidthChanged. onLayoutChildren measures
 * again once while that flag is up, and both layout-params factories give items itemWidth with
 * wrap-content height.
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

class GridAutofitLayoutManager(
    ctx: Context,
    marginRes: Int,
    baseColumnCount: Int
) : GridLayoutManager(ctx, 1, 0, false) {

    private val context: Context = ctx.applicationContext
    private var screenSpaceAvailable = 0
    private var itemWidth = 0
    private val marginRes: Int
    private var columnCount = 0
    private var columnWidthChanged = true

    private fun checkedColumnWidth(context: Context, colWidth: Int): Int {
        return if (colWidth > 0) {
            colWidth
        } else {
            val r = context.resources
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                48f,
                r.displayMetrics
            ).toInt()
        }
    }

    // Splits the shorter screen side, minus the margins, evenly over the columns
    private fun remeasure(context: Context?, marginRes: Int) {
        val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = DisplayMetrics()
        wm.defaultDisplay.getMetrics(display)
        val innerWidth = Math.min(display.widthPixels, display.heightPixels)
        val margin = context.resources.getDimension(marginRes).toInt()
        // With a 720px side, an 8px margin and 2 columns this leaves 720 - 24 = 696, so 348 per
        // column.
        screenSpaceAvailable = innerWidth - margin * (columnCount + 1)
        setColumnWidth(checkedColumnWidth(context, screenSpaceAvailable / columnCount))
    }

    // Any orientation other than undefined or portrait gets twice as many columns
    private fun configureColumns(baseColumnCount: Int) {
        when (context.resources.configuration.orientation) {
            // Undefined counts as portrait; landscape and any other value double the base, so a
            // base of 3 becomes 6.
            Configuration.ORIENTATION_UNDEFINED, Configuration.ORIENTATION_PORTRAIT -> {
                columnCount = baseColumnCount
                setSpanCount(columnCount)
                // Orientation 1 is vertical, replacing the 0 passed to the super constructor.
                setOrientation(1)
            }
            else -> {
                columnCount = baseColumnCount * 2
                setSpanCount(columnCount)
                setOrientation(1)
            }
        }
    }

    private fun setColumnWidth(itemSize: Int) {
        if (itemSize > 0 && itemSize != itemWidth) {
            itemWidth = itemSize
            columnWidthChanged = true
        }
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        // Starts from the parent's params and overwrites width and height, so items get the
        // computed width.
        val layoutParams = super.generateDefaultLayoutParams()
        layoutParams.width = itemWidth
        layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT
        return layoutParams
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        // If the available space is not positive, the flag stays up but no new measurement happens
        // here.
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

    /**
     * Runs after every property initializer because it comes last. configureColumns must come
     * before remeasure, which divides by columnCount.
     */
    init {
        this.marginRes = marginRes
        configureColumns(baseColumnCount)
        remeasure(context, marginRes)
    }
}
