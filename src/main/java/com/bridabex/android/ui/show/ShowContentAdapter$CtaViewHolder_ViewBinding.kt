/*
 * Connects a CtaViewHolder to its layout. The constructor looks up the subtitle and the action
 * button by id and stores them on the holder. Debounced clicks on the button are routed to
 * onActionButtonClick. unbind nulls those fields and removes the click listener, and it works only
 * once: the target is cleared first, so a second call throws IllegalStateException.
 */
package com.bridabex.android.ui.show

import android.view.View
import android.widget.TextView

import butterknife.Unbinder
import butterknife.internal.DebouncingOnClickListener
import butterknife.internal.Utils

import com.google.android.material.button.MaterialButton
import com.bridabex.android.R

class `ShowContentAdapter$CtaViewHolder_ViewBinding`(target: ShowContentAdapter.CtaViewHolder, view: View) : Unbinder {
    private var target: ShowContentAdapter.CtaViewHolder? = target
    /**
     * Held apart from the holder's actionButton field so that unbind can still detach the listener
     * after that field has been nulled.
     */
    private var actionButtonView: View? = null

    init {
        target.subtitle = Utils.findRequiredViewAsType(view, R.id.subtitle, "field 'subtitle'", TextView::class.java)
        val view = Utils.findRequiredView(view, R.id.action_button, "field 'actionButton' and method 'onActionButtonClick'")
        target.actionButton = Utils.castView(view, R.id.action_button, "field 'actionButton'", MaterialButton::class.java)
        actionButtonView = view
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(view: View) {
                target.onActionButtonClick()
            }
        })
    }


    override fun unbind() {
        val target = target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null

        target.subtitle = null
        target.actionButton = null

        actionButtonView?.setOnClickListener(null)
        actionButtonView = null
    }
}
