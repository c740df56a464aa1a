package com.bridabex.android.ui.main.profile

import android.view.View
import android.widget.TextView
import butterknife.Unbinder
import butterknife.internal.Utils
import com.bridabex.android.R

/** Bindings for [HistoryAdapter.SectionHolder]. */
class `HistoryAdapter$SectionHolder_ViewBinding`(
    target: HistoryAdapter.SectionHolder,
    view: View
) : Unbinder {
    /**
     * A null target means the bindings were already cleared, so a second unbind throws.
     */
    private var target: HistoryAdapter.SectionHolder? = target

    init {
        // Throws if the inflated header layout has no R.id.heading view.
        target.mHeading = Utils.findRequiredViewAsType<TextView>(view, R.id.heading, "field 'mHeading'", TextView::class.java)
    }


    override fun unbind() {
        val holder = this.target
                ?: throw IllegalStateException("Bindings already cleared.")

        this.target = null

        // A lateinit property cannot be set to null from Kotlin, so its public backing field is cleared directly.
        HistoryAdapter.SectionHolder::class.java.getField("mHeading").set(holder, null)
    }
}
