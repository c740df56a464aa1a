package com.bridabex.android.helper

import java.util.LinkedList

/**
 * Sorts [topics] by value into a new map that keeps the sorted order.
 *
 * @param descending If true, sorts from highest to lowest; if false, sorts from lowest to highest.
 */
fun sortMapByValues(topics: Map<String, Int>, descending: Boolean): Map<String, Int> {
    // The entries are copied into a list, so the input map is never reordered.
    val list: MutableList<Map.Entry<String, Int>> = LinkedList(topics.entries)
    // The sort is stable, so keys with equal values keep the input map's iteration order.
    list.sortWith { o1, o2 -> if (descending) o2.value.compareTo(o1.value) else o1.value.compareTo(o2.value) }

    // LinkedHashMap keeps insertion order, which here is the sorted order.
    val sortedMap: MutableMap<String, Int> = LinkedHashMap()
    for (entry in list) sortedMap[entry.key] = entry.value

    return sortedMap
}
