package com.bridabex.android.sync.parser.metadata

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * A feed's call to action: a headline, the text shown (subtitle) and its actions.
 */
class CtaMetadata(val headline: String, val subtitle: String) {

    val actions = ArrayList<CtaActionMetadata>()

    val text: String get() = subtitle

    fun addAction(action: CtaActionMetadata) {
        actions.add(action)
    }

    fun isValid() = subtitle.isNotBlank() && actions.isNotEmpty()

    /**
     * type is the action class ("tip", "financial", ...), url its href.
     */
    data class CtaActionMetadata(val type: String, val disposition: String, val url: String, val label: String) {
        fun isValid() = type.isNotBlank() && disposition.isNotBlank() && url.isNotBlank() && label.isNotBlank()
    }

    companion object {
        /** The list as one JSON value, for the podcasts_calls_to_action column. */
        @JvmStatic
        fun serialize(ctas: List<CtaMetadata>): String = Gson().toJson(ctas)

        /** The list serialize wrote. */
        @JvmStatic
        fun deserialize(json: String): List<CtaMetadata> = Gson().fromJson(json, object : TypeToken<List<CtaMetadata>>() {}.type)
    }
}
