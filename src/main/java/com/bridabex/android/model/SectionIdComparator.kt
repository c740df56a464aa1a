/*
 * Orders OpmlContentSection items by ascending position; any other argument type fails its cast
 * with ClassCastException.
 */
package com.bridabex.android.model

import com.bridabex.android.model.`object`.OpmlContentSection

class SectionIdComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as OpmlContentSection).position, (o2 as OpmlContentSection).position)
    }
}
