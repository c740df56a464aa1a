/*
 * Collects one promotional prompt as a parser fills it field by field, then checks it with isValid
 * before converting it into a ContentValues row keyed by prompts_* columns. The nested action
 * class describes one action with a type, link and text. Each action must pass isValid before
 * format is called. The formatted actions are kept pre-serialized in serializedActions.
 */
package com.bridabex.android.sync.parser.metadata

import android.content.ContentValues
import com.bridabex.android.model.`object`.sync.Prompt.PromptAction

class PromoMetadata {
    var promoId: String? = null
    var promoMessage: String? = null
    var imageUrl: String? = null
    var serializedActions: String? = null
    var defaultActionURL: String? = null
    /**
     * A value of -1 marks the threshold and times as not yet set; a threshold left at -1 fails
     * isValid.
     */
    var pointsThreshold = -1
    var startTime: Long = -1
    var endTime: Long = -1

    /**
     * imageUrl, serializedActions and both times are optional, so a valid promo can still carry
     * null text or -1 times.
     */
    fun isValid(): Boolean {
        return !promoId.isNullOrBlank() && !promoMessage.isNullOrBlank() && !defaultActionURL.isNullOrBlank() && pointsThreshold != -1
    }

    fun toContentValues(): ContentValues {
        val cv = ContentValues()
        // Every column is written, including nulls and -1 values, so the row always has all eight
        // keys.
        cv.put("prompts_server_id", promoId)
        cv.put("prompts_trigger_threshold", pointsThreshold)
        cv.put("prompts_message", promoMessage)
        cv.put("prompts_image_url", imageUrl)
        cv.put("prompts_action_url_base", defaultActionURL)
        cv.put("prompts_actions", serializedActions)
        cv.put("prompts_start_time", startTime)
        cv.put("prompts_end_time", endTime)

        return cv
    }

    class PromoActionMetadata(private val type: String?, private val link: String?, private val text: String?) {

        val isValid: Boolean
            get() = !type.isNullOrBlank() && !link.isNullOrBlank() && !text.isNullOrBlank()

        fun format(): String {
            // Each !! throws NullPointerException on a null field, so callers must check isValid
            // first.
            return PromptAction.format(type!!, link!!, text!!)
        }

        /**
         * Two actions are equal when type, link and text all match, with null equal only to null.
         */
        override fun equals(o: Any?): Boolean {
            if (this === o) {
                return true
            }

            if (o !is PromoActionMetadata) {
                return false
            }

            val that = o as PromoActionMetadata?

            if (if (type != null) type != that!!.type else that!!.type != null) {
                return false
            }
            if (if (link != null) link != that.link else that.link != null) {
                return false
            }
            return text == that.text
        }

        /**
         * Hashes the same three fields with the 31 multiplier, so equal actions hash equally.
         */
        override fun hashCode(): Int {
            var result = if (type != null) type.hashCode() else 0
            result = 31 * result + if (link != null) link.hashCode() else 0
            result = 31 * result + if (text != null) text.hashCode() else 0
            return result
        }

        override fun toString(): String {
            return "PromoActionMetadata(type=$type, link=$link, text=$text)"
        }
    }

    companion object
}
