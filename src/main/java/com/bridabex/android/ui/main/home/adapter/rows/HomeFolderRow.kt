/*
 * A home list row for a folder, with optional items, tagged with the folder style code.
 */
package com.bridabex.android.ui.main.home.adapter.rows

import com.bridabex.android.model.`object`.Folder

data class HomeFolderRow(
    val folder: Folder,
    var items: List<Any>? = null,
    private val playable: Boolean = false
) : HomeRow(HomeRow.getFolderStyle())
