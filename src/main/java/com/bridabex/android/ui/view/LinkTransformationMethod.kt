package com.bridabex.android.ui.view

import android.graphics.Rect
import android.text.SpannableString
import android.text.method.TransformationMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View

/**
 * Shows the web addresses written in plain text as links; text that already carries links (HTML)
 * keeps its own.
 */
class LinkTransformationMethod : TransformationMethod {

    override fun getTransformation(source: CharSequence?, view: View?): CharSequence? {
        if (source == null) return null
        val text = SpannableString(source)
        if (text.getSpans(0, text.length, URLSpan::class.java).isEmpty()) {
            Linkify.addLinks(text, Linkify.WEB_URLS)
        }
        return text
    }

    override fun onFocusChanged(view: View?, sourceText: CharSequence?, focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
    }
}
