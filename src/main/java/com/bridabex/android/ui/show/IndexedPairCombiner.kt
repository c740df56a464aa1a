package com.bridabex.android.ui.show

import android.util.Pair
import com.bridabex.android.model.`object`.Folder
import rx.functions.Func2

/**
 * Combines two emitted values into a [Pair] object where the first value of the observable chain
 * is the first value of the pair, and the second value of the observable chain is the second
 * value of the pair.
 */
internal object IndexedPairCombiner : Func2<List<Folder>, Int, Pair<List<Folder>, Int>> {
    /**
     * The Int passes through unchanged; no index is computed here, e.g. (folders, 2) becomes
     * Pair(folders, 2).
     */
    override fun call(folders: List<Folder>, integer: Int): Pair<List<Folder>, Int> {
        return pairWithIndex(folders, integer)
    }

    private fun <T, U> pairWithIndex(first: T, index: U): Pair<T, U> {
        return Pair(first, index)
    }
}
