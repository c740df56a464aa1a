/*
 * Pairs an optional URL with an optional GUID as an immutable value. Equality and hashCode both
 * use the two fields, so equal references hash alike in sets and maps.
 */
package com.bridabex.android.sync.parser.metadata

class Reference(private val mUrl: String?, private val mGuid: String?) {

    fun getUrl(): String? {
        return mUrl
    }

    fun getGuid(): String? {
        return mGuid
    }

    /**
     * Both fields must match, and null equals only null; the javaClass check rejects any other
     * type.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }

        if (o == null || javaClass != o.javaClass) {
            return false
        }

        val reference = o as Reference?

        if (if (mUrl != null) mUrl != reference!!.mUrl else reference!!.mUrl != null) {
            return false
        }
        return mGuid == reference.mGuid
    }

    override fun hashCode(): Int {
        var result = if (mUrl != null) mUrl.hashCode() else 0
        result = 31 * result + if (mGuid != null) mGuid.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "Reference{" +
                ", mUrl='" + mUrl + '\'' +
                ", mGuid='" + mGuid + '\'' +
                '}'
    }
}
