/*
 * A base type for home list rows. Each subclass passes one integer style code, so rows of
 * different kinds can be told apart by style.
 */
package com.bridabex.android.ui.main.home.adapter.rows

abstract class HomeRow(open val style: Int) {

    companion object {
        /**
         * The four codes are distinct, 1 through 4, one for each row subclass. Outside the
         * companion they can only be read through the getters below.
         */
        private val folderStyle = 1

        private val suggestionStyle = 2

        private val promoStyle = 3

        private val greetingStyle = 4

        fun getFolderStyle(): Int {
            return folderStyle
        }

        fun getSuggestionStyle(): Int {
            return suggestionStyle
        }

        fun getPromoStyle(): Int {
            return promoStyle
        }

        fun getGreetingStyle(): Int {
            return greetingStyle
        }
    }
}
