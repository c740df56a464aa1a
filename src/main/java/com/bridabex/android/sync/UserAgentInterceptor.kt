package com.bridabex.android.sync

import n.c0
import n.u

class UserAgentInterceptor (private val mUserAgent: String) : u {
    /**
     * Applies the configured User-Agent to every request passed down the chain.
     */
    override fun a(chain: u.a_2): c0 {
        return chain.a(
                chain.request().g().apply {
                    a("User-Agent", mUserAgent)
                }.a()
        )
    }
}
