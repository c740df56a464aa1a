/*
 * Turns touches on a TextView into actions on the URLSpans of the builder passed in. The touch
 * point is shifted into text coordinates and mapped to a character offset, and the spans at that
 * offset are checked. A press selects the link's range and a release fires its click.
 */
package com.bridabex.android.helper

import android.text.Selection
import android.text.SpannableStringBuilder
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

class LinkTouchListener(private val spannable: SpannableStringBuilder) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action
        if (v is TextView) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                var x = event.x.toInt()
                var y = event.y.toInt()

                // Subtract padding and add scroll to measure the point from the laid-out text,
                // e.g. x=50 with 10 px left padding and scrollX 0 gives 40.
                x -= v.totalPaddingLeft
                y -= v.totalPaddingTop

                x += v.scrollX
                y += v.scrollY

                val layout = v.layout
                val line = layout.getLineForVertical(y)
                val off = layout.getOffsetForHorizontal(line, x.toFloat())

                // Spans are read from the constructor's builder, not from the view's text, so the
                // offsets only line up when the view shows that same builder.
                val links = spannable.getSpans(off, off, URLSpan::class.java)
                if (links.size != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(v)
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(spannable, spannable.getSpanStart(links[0]),
                                spannable.getSpanEnd(links[0]))
                    }

                    return true
                } else {
                    Selection.removeSelection(spannable)
                }
            }
        }
        // Returning false on every other path leaves the event to the view's own handling.
        return false
    }

}
