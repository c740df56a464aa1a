/*
 * Looks up the section header's root container, icon and title by id and assigns them to a
 * SectionViewHolder. unbind nulls all three and throws IllegalStateException if the bindings were
 * already cleared.
 */
package com.bridabex.android.ui.show

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import butterknife.Unbinder
import butterknife.internal.Utils

import com.bridabex.android.R

class `ShowContentAdapter$SectionViewHolder_ViewBinding`(target: ShowContentAdapter.SectionViewHolder, view: View) : Unbinder {
    private var target: ShowContentAdapter.SectionViewHolder? = target

    init {

        // root is typed as a ViewGroup because SectionViewHolder replaces its layout params to
        // collapse the CTA header.
        target.root = Utils.findRequiredViewAsType(view, R.id.section, "field 'root'", ViewGroup::class.java)
        target.icon = Utils.findRequiredViewAsType(view, R.id.icon, "field 'icon'", ImageView::class.java)
        target.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView::class.java)
    }

    override fun unbind() {
        val target = target ?: throw IllegalStateException("Bindings already cleared.")

        this.target = null

        target.root = null
        target.icon = null
        target.title = null
    }
}
