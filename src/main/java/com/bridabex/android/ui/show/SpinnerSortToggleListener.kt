/*
 * Changes the first spinner label: "Podcast Default" while the dropdown is open, "Sort" once it
 * closes.
 */
package com.bridabex.android.ui.show

import android.widget.ArrayAdapter
import android.widget.Spinner
import com.bridabex.android.ui.view.CustomSpinner

class SpinnerSortToggleListener(
    private val spinnerItems: ArrayList<String>,
    private val folderTypeAdapter: ArrayAdapter<String>
) : CustomSpinner.SpinnerEventsListener {

    override fun onDismissed(spinner: Spinner) {
        // removeAt(0) throws on an empty list. The adapter must be backed by spinnerItems for the
        // refresh to show the new label.
        spinnerItems.removeAt(0)
        spinnerItems.add(0, "Sort")
        folderTypeAdapter.notifyDataSetChanged()
    }

    override fun onOpened(spinner: Spinner) {
        spinnerItems.removeAt(0)
        spinnerItems.add(0, "Podcast Default")
        folderTypeAdapter.notifyDataSetChanged()
    }
}
