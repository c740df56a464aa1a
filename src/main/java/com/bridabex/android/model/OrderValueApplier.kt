/*
 * Writes the emitted order value into the folder given at construction and returns that same
 * folder, now changed.
 */
package com.bridabex.android.model

import com.bridabex.android.model.`object`.CustomFolder
import rx.functions.Func1

class OrderValueApplier(private val folder: CustomFolder) : Func1<Int, CustomFolder?> {

    override fun call(orderVal: Int): CustomFolder? {
        folder.setOrder(orderVal)
        return folder
    }

}
