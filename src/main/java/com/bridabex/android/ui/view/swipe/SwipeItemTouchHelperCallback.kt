/*
 * Adds swipe and long-press drag handling to a RecyclerView and paints a labelled action strip
 * behind a row while it is swiped. ItemTouchHelper drives the callbacks: getMovementFlags decides
 * per row which directions are allowed, onChildDraw paints the start action for a rightward swipe
 * and an end action for a leftward one, and onSwiped hands the result to the
 * ItemTouchHelperAdapter. During a drag, onMove forwards every single step and records the first
 * and last positions in shared fields, which clearView reports once as a dropped move and then
 * resets. The swipe and reorder switches and the three actions are plain mutable state; attach
 * builds the usual configuration.
 */
package com.bridabex.android.ui.view.swipe

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.bridabex.android.ui.view.swipe.Badge as SwipeAction
import android.graphics.RectF
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.android.R
import com.bridabex.android.helper.getBitmapFromDrawable
import com.bridabex.android.helper.getColorResource
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.ui.eventbus.Event
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.PlayerQueueAdapter
import com.bridabex.android.ui.adapter.objectcursors.viewholders.AbstractEpisodeViewHolder
import com.bridabex.android.ui.dialogs.OnboardingNotificationsSheet
import org.greenrobot.eventbus.EventBus

class SwipeItemTouchHelperCallback(private val mRecycler: RecyclerView, private val mAdapter: ItemTouchHelperAdapter) : ItemTouchHelper.Callback() {

    /**
     * Drawn for rightward swipes (positive dX); when null nothing is painted on that side.
     */
    private var mStartAction: SwipeAction? = null
    private var mEndAction: SwipeAction? = null
    /**
     * Chosen by getEndAction for rows not rendered unheard, including any view holder that is not
     * an AbstractEpisodeViewHolder.
     */
    private var mAltEndAction: SwipeAction? = null
    /**
     * Both default to false, so a callback built directly rather than through attach neither
     * swipes nor drags until the setters are called.
     */
    private var mCanSwipe: Boolean = false
    private var mCanReorder: Boolean = false

    /**
     * Resolved once at construction by a safe cast; null when the adapter does not implement the
     * movement interface, which switches getMovementFlags to its fixed swipe-only flags.
     */
    private val mMovementAdapter: ItemTouchHelperMovementAdapter? =
            mAdapter as? ItemTouchHelperMovementAdapter

    /**
     * -1 marks that no drag step has been recorded; onMove fills these and clearView reads and
     * resets them.
     */
    private var mFinalDragStart: Int = -1
    private var mFinalDragEnd: Int = -1

    private val mBackgroundPaint: Paint = Paint()
    private val mTextPaint: Paint = Paint().apply {
        isAntiAlias = true
    }
    /**
     * Scratch bounds of the current label, valid only right after initTextPaint; the end case of
     * onChildDraw needs its width to place the icon.
     */
    private val mTextBounds: Rect = Rect()


    /**
     * Must run before a label is measured or drawn, since the paint's text size, and with it
     * ascent and descent, come from the action.
     */
    private fun initTextPaint(action: SwipeAction) {
        mTextPaint.color = action.backgroundColor
        mTextPaint.textSize = action.textSize
        mTextPaint.getTextBounds(action.text, 0, action.text.length, mTextBounds)
    }

    /**
     * Receives every drag step with itemDropped false and, from clearView, one summarising move
     * with itemDropped true; onItemDismiss gets the ItemTouchHelper direction constant of a
     * finished swipe.
     */
    interface ItemTouchHelperAdapter {
        fun onItemMove(viewHolder: RecyclerView.ViewHolder, fromPosition: Int, toPosition: Int, itemDropped: Boolean)
        fun onItemDismiss(viewHolder: RecyclerView.ViewHolder, direction: Int)
    }

    /**
     * Optional per-row permissions; when the adapter implements this, a row answering false to all
     * four can neither be swiped nor dragged.
     */
    interface ItemTouchHelperMovementAdapter {
        fun canDragUp(viewHolder: RecyclerView.ViewHolder): Boolean
        fun canDragDown(viewHolder: RecyclerView.ViewHolder): Boolean
        fun canSwipeRight(viewHolder: RecyclerView.ViewHolder): Boolean
        fun canSwipeLeft(viewHolder: RecyclerView.ViewHolder): Boolean
    }

    // The prepared actions are drawn in onChildDraw() while the view holder is being swiped
    fun setAltEndAction(altEndAction: SwipeAction) {
        mAltEndAction = altEndAction
    }
    fun setEndAction(endAction: SwipeAction) {
        mEndAction = endAction
    }

    fun setStartAction(startAction: SwipeAction) {
        mStartAction = startAction
    }

    /**
     * ItemTouchHelper calls this when a gesture ends, and onSwiped calls it again after a
     * dismissal. Example: a row dragged from 2 via 3 to 4 produced onMove steps (2,3) and (3,4),
     * so the adapter now gets (2,4,true); a row dropped back at 2 gets no final call.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)

        // The actual dragging of the view is over, so we now notify the final drag position
        if (mFinalDragStart != -1 &&
                mFinalDragEnd != -1 &&
                mFinalDragStart != mFinalDragEnd) {
            mAdapter.onItemMove(viewHolder, mFinalDragStart, mFinalDragEnd, true)
        }

        // Clear state
        mFinalDragStart = -1
        // Resetting here lets the next drag record a fresh start position in onMove.
        mFinalDragEnd = -1
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Without movement support only swiping in both directions is allowed
        if (mMovementAdapter == null) {
            return makeMovementFlags(0, ItemTouchHelper.START or ItemTouchHelper.END)
        } else {
            // Initialize values that we use to enable/disable swiping and dragging
            var swipeFlags = 0
            var dragFlags = 0

            // Only allow swipe start / end if configured in the list adapter
            if (mMovementAdapter.canSwipeLeft(viewHolder)) swipeFlags = swipeFlags or ItemTouchHelper.START
            if (mMovementAdapter.canSwipeRight(viewHolder)) swipeFlags = swipeFlags or ItemTouchHelper.END

            // Only allow drag up / drag down if configured in the list adapter
            if (mMovementAdapter.canDragDown(viewHolder)) dragFlags = dragFlags or ItemTouchHelper.DOWN
            if (mMovementAdapter.canDragUp(viewHolder)) dragFlags = dragFlags or ItemTouchHelper.UP

            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
        }
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        // Allow / disallow item swipe support as set through setCanSwipe
        return mCanSwipe
    }

    override fun isLongPressDragEnabled(): Boolean {
        // Allow / disallow item drag support as set through setCanReorder
        return mCanReorder
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val action = getEndAction(viewHolder)
        // Nothing is painted during drags or while swiping is switched off; a dX of zero matches
        // neither branch, so no strip appears at rest.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && mCanSwipe) {
            val itemView = viewHolder.itemView
            when {
                dX > 0 && mStartAction != null -> {
                    // The strip's right edge is dX itself, the distance the item has moved so far.
                    val backgroundRect = RectF(
                            itemView.left.toFloat(),
                            itemView.top.toFloat(),
                            dX,
                            itemView.bottom.toFloat()
                    )
                    // The icon is centred vertically: with height 80 and iconSize 24 it spans from
                    // top+28 to bottom-28, starting iconPadding from the left edge.
                    val iconRect = RectF(
                            itemView.left.toFloat() + mStartAction!!.iconPadding,
                            (itemView.top + (itemView.height - mStartAction!!.iconSize) / 2).toFloat(),
                            itemView.left + mStartAction!!.iconPadding + mStartAction!!.iconSize,
                            (itemView.bottom - (itemView.height - mStartAction!!.iconSize) / 2).toFloat()
                    )
                    // The strip is filled with the action's textColor, and the same paint draws
                    // the bitmap.
                    mBackgroundPaint.color = mStartAction!!.textColor
                    c.drawRect(backgroundRect, mBackgroundPaint)
                    c.drawBitmap(mStartAction!!.icon, null, iconRect, mBackgroundPaint)
                    initTextPaint(mStartAction!!)
                    // Offset from the vertical centre to the baseline that centres the glyph box:
                    // with ascent -30 and descent 8 it is 19 - 8 = 11 px below centerY.
                    val textY = (mTextPaint.descent() - mTextPaint.ascent()) / 2 - mTextPaint.descent()
                    c.drawText(mStartAction!!.text, iconRect.right + mStartAction!!.cornerRadius,
                            backgroundRect.centerY() + textY, mTextPaint)
                }
                dX < 0 && action != null -> {
                    // Called first here because the icon position depends on the label width
                    // stored in mTextBounds.
                    initTextPaint(action)
                    val backgroundRect = RectF(
                            itemView.right + dX,
                            itemView.top.toFloat(),
                            itemView.right.toFloat(),
                            itemView.bottom.toFloat()
                    )
                    // Icon and label are laid out from the right so the label ends iconPadding
                    // before the right edge. Example: right 1000, padding 64, text width 200,
                    // cornerRadius 16, icon 48 gives an icon at 672..720 and a label at 736..936.
                    val iconRect = RectF(
                            itemView.right - (action.iconPadding + action.iconSize + mTextBounds.width() + action.cornerRadius),
                            itemView.top + (itemView.height - action.iconSize) / 2.toFloat(),
                            itemView.right - (action.iconPadding + mTextBounds.width() + action.cornerRadius),
                            itemView.bottom - (itemView.height - action.iconSize) / 2.toFloat()
                    )
                    mBackgroundPaint.color = action.textColor
                    c.drawRect(backgroundRect, mBackgroundPaint)
                    c.drawBitmap(action.icon, null, iconRect, mBackgroundPaint)
                    val textY = (mTextPaint.descent() - mTextPaint.ascent()) / 2 - mTextPaint.descent()
                    c.drawText(action.text, iconRect.right + action.cornerRadius,
                            backgroundRect.centerY() + textY, mTextPaint)
                }
            }
        }

        // The default implementation moves the item view by dX and dY; it runs for drags too, so
        // it has to stay outside the swipe check.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    // We are moving items in the provided ViewHolders. We store the starting position and the
    // ending position of the selected ViewHolder while notifying each single move. This allows us
    // to process the moves in clearView to save the item to its ultimate destination in a single action.
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Positions are read before the adapter reorders, so they describe only this single step.
        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition

        // Listen to only the first position in our dragging so that we can process the dragging
        // in clearView
        if (mFinalDragStart == -1) mFinalDragStart = fromPosition
        mFinalDragEnd = toPosition

        // Notify the adapter to update location in list
        mAdapter.onItemMove(viewHolder, fromPosition, toPosition, false)

        // Returning true tells ItemTouchHelper the step took place, so further moves are measured
        // from the new position.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Swiping to the end outside of the player queue may bring up the notifications onboarding
        if (direction == ItemTouchHelper.END && viewHolder !is PlayerQueueAdapter.QueueEpisodeViewHolder) {
            val context = viewHolder.itemView.context
            // The sheet is not opened here; only a QueueFirstSwipeEvent is posted on the default
            // EventBus, and only when this check agrees.
            if (OnboardingNotificationsSheet.shouldShow(context, 10)) {
                EventBus.getDefault().post(Event.QueueFirstSwipeEvent())
            }
        }
        // The adapter handles the dismissal first; clearView then resets any recorded drag
        // positions.
        mAdapter.onItemDismiss(viewHolder, direction)
        clearView(mRecycler, viewHolder)
    }

    // Episodes that render as unheard use the end action, all others the alternative end action
    private fun getEndAction(viewHolder: RecyclerView.ViewHolder): SwipeAction? {
        try {
            // Any holder that is not an episode holder counts as heard and gets the alternative
            // action.
            val renderHeardOrUnheard = if (viewHolder is AbstractEpisodeViewHolder)
                viewHolder.shouldRenderUnheard
            else
                false
            return if (renderHeardOrUnheard) mEndAction else mAltEndAction
        } catch (exc: ClassCastException) {
            logExceptionToApp(exc)
            return mEndAction
        }

    }

    fun setCanSwipe(canSwipe: Boolean) {
        mCanSwipe = canSwipe
    }

    fun setCanReorder(canReorder: Boolean) {
        mCanReorder = canReorder
    }

    companion object {

        /**
         * Builds the three actions from resources, enables swiping but not long-press reordering,
         * and attaches a new ItemTouchHelper. Only the callback is returned, so later changes such
         * as setCanReorder(true) go through it.
         */
        fun attach(recyclerView: RecyclerView, adapter: ItemTouchHelperAdapter): SwipeItemTouchHelperCallback {

            val context = recyclerView.context
            val resources = context.resources
            val whiteColor = getColorResource(context, android.R.color.white)
            val blueColor = getColorResource(context, R.color.blue)
            val redColor = getColorResource(context, R.color.red)

            // Because onChildDraw fills the strip with textColor and paints the label in
            // backgroundColor, this action shows a white label on a blue strip and the other two
            // show one on a red strip.
            val queueAction = SwipeAction.BadgeBuilder()
                    .setTextSize(resources.getDimension(R.dimen.small_text_size))
                    .setBackgroundColor(whiteColor)
                    .setText(context.getString(R.string.inbox_swipe_play_later))
                    .setCornerRadius(resources.getDimension(R.dimen.base_margin))
                    .setIcon(getBitmapFromDrawable(context, R.drawable.ic_queue_top))
                    .setTextColor(blueColor)
                    .setIconPadding(resources.getDimension(R.dimen.quad_margin))
                    .setIconSize(resources.getDimension(R.dimen.swipe_icon_queue_size))
                    .build()

            // Becomes the end action, shown for rows rendered unheard; unHeardAction covers all
            // other rows.
            val heardAction = SwipeAction.BadgeBuilder()
                    .setTextSize(resources.getDimension(R.dimen.small_text_size))
                    .setBackgroundColor(whiteColor)
                    .setText(context.getString(R.string.inbox_swipe_mark_as_heard))
                    .setCornerRadius(resources.getDimension(R.dimen.base_margin))
                    .setIcon(getBitmapFromDrawable(context, R.drawable.ic_swipe_remove))
                    .setTextColor(redColor)
                    .setIconPadding(resources.getDimension(R.dimen.quad_margin))
                    .setIconSize(resources.getDimension(R.dimen.swipe_icon_size))
                    .build()

            val unHeardAction = SwipeAction.BadgeBuilder()
                    .setTextSize(resources.getDimension(R.dimen.small_text_size))
                    .setBackgroundColor(whiteColor)
                    .setText(context.getString(R.string.inbox_swipe_mark_as_unheard))
                    .setCornerRadius(resources.getDimension(R.dimen.base_margin))
                    .setIcon(getBitmapFromDrawable(context, R.drawable.ic_swipe_play))
                    .setTextColor(redColor)
                    .setIconPadding(resources.getDimension(R.dimen.quad_margin))
                    .setIconSize(resources.getDimension(R.dimen.swipe_icon_size))
                    .build()

            val callback = SwipeItemTouchHelperCallback(recyclerView, adapter)
            callback.setCanSwipe(true)
            callback.setStartAction(queueAction)
            callback.setEndAction(heardAction)
            callback.setAltEndAction(unHeardAction)
            val itemTouchHelper = ItemTouchHelper(callback)
            itemTouchHelper.attachToRecyclerView(recyclerView)
            return callback
        }
    }
}
