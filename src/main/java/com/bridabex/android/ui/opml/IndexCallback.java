/*
 * Declares a callback that receives a new integer index whenever it changes.
 */
package com.bridabex.android.ui.opml;

interface IndexCallback {
    void onIndexChanged(int index);
}
