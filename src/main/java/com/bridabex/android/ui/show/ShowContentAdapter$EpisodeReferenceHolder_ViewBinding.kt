/*
 * Binds the reference-specific views of an EpisodeReferenceHolder on top of the episode views
 * bound by the parent binding class, whose constructor runs first. Every lookup is required, so a
 * layout missing any of these five ids fails at construction. unbind nulls the five fields and
 * then delegates to the parent's unbind for the shared episode views. A second call throws
 * IllegalStateException.
 */
package com.bridabex.android.ui.show

import android.view.View
import android.widget.TextView

import butterknife.internal.Utils

import com.bridabex.android.R
import com.bridabex.android.ui.adapter.objectcursors.viewholders.AbstractEpisodeViewHolder_ViewBinding

class `ShowContentAdapter$EpisodeReferenceHolder_ViewBinding`(target: ShowContentAdapter.EpisodeReferenceHolder, view: View) : AbstractEpisodeViewHolder_ViewBinding(target, view) {
    private var target: ShowContentAdapter.EpisodeReferenceHolder? = target

    init {
        target.mAddedAt = Utils.findRequiredViewAsType(view, R.id.added_at, "field 'mAddedAt'", TextView::class.java)
        target.mCommentary = Utils.findRequiredViewAsType(view, R.id.commentary, "field 'mCommentary'", TextView::class.java)
        target.mTags = Utils.findRequiredViewAsType(view, R.id.tags, "field 'mTags'", TextView::class.java)
        target.mEpisodeView = Utils.findRequiredView(view, R.id.episode_loaded, "field 'mEpisodeView'")
        target.mLoading = Utils.findRequiredView(view, R.id.episode_loading, "field 'mLoading'")
    }

    override fun unbind() {
        val target = target ?: throw IllegalStateException("Bindings already cleared.")

        this.target = null

        target.mAddedAt = null
        target.mCommentary = null
        target.mTags = null
        target.mEpisodeView = null
        target.mLoading = null

        super.unbind()
    }
}
