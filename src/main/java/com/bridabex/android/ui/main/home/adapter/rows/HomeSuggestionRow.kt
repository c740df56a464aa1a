/*
 * A home list row for a suggestion, tagged with the suggestion style code. Its suggestionType
 * holds one of the action constants below.
 */
package com.bridabex.android.ui.main.home.adapter.rows

data class HomeSuggestionRow(val suggestionType: Int) : HomeRow(HomeRow.getSuggestionStyle()) {

    companion object {

        /**
         * Equal to ACTION_OPML.
         */
        val defaultSuggestionType: Int = 0

        const val ACTION_OPML: Int = 0

        const val ACTION_CUSTOM_FOLDER: Int = 1

        /**
         * Starts at ACTION_CUSTOM_FOLDER, and only code inside this class can reassign it.
         */
        var currentSuggestionType: Int = 1
            private set
    }
}
