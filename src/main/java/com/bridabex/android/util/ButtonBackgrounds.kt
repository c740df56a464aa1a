package com.bridabex.android.util

import android.animation.Animator
import android.view.View

object ButtonBackgrounds {

    /**
     * Fades `to` in over `from`, `to` sliding in from `offsetDp` (negative: from above) to its place;
     * `from` fades out and ends INVISIBLE. The listener follows the incoming view's animation.
     */
    @JvmStatic
    fun crossFade(from: View, to: View, offsetDp: Int, listener: Animator.AnimatorListener) {
        to.alpha = 0f
        to.translationY = offsetDp * to.resources.displayMetrics.density
        to.visibility = View.VISIBLE
        to.animate().alpha(1f).translationY(0f).setListener(listener).start()
        from.animate().setListener(null).alpha(0f).withEndAction { from.visibility = View.INVISIBLE }.start()
    }
}
