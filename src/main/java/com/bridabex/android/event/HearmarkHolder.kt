package com.bridabex.android.event

import com.bridabex.android.model.`object`.OpmlContentNode as Collection2

/**
 * hearmark must be set before it is read, or UninitializedPropertyAccessException is thrown.
 */
class HearmarkHolder {
    lateinit var hearmark: Collection2
}
