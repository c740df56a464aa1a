package com.bridabex.android.analytics

/**
 * spanDuration uses the absolute distance, so start and end may come in either order. Start 10 and
 * end 50 in mode 0 give min(30, 40) = 30.
 */
data class SessionSpan(
    internal val spanMode: Int,
    internal var start: Int = 0,
    internal var end: Int = 0,
    internal var timeLeft: Int = 0,
    internal val trackDuration: Int = 0
) {

    /**
     * Listener that can be notified on span changes
     */
    interface SessionSpanListener {
        fun onSpanChanged(span: SessionSpan)
    }

    /**
     * Negative start, end and timeLeft are raised to 0. spanMode and trackDuration are kept as
     * given.
     */
    init {
        this.start = Math.max(0, start)
        this.end = Math.max(0, end)
        this.timeLeft = Math.max(0, timeLeft)
    }


    /**
     * Length of the span, capped at 30 seconds in span mode 0 and at the time left otherwise.
     */
    internal val spanDuration: Int
        get() = Math.min(
            if (spanMode == 0) 30 else timeLeft,
            Math.abs(end - start)
        )

    override fun toString(): String {
        return (("SessionSpan{"
                + "mSpanMode=" + spanMode
                + ", mStart=" + start
                + ", mEnd=" + end
                + ", mTimeLeft=" + timeLeft
                + ", mTrackDuration=" + trackDuration
                + "}"))
    }

    companion object
}
