/*
 * Turns a swipe-to-refresh gesture into a sync request through the app's service helper.
 */
package com.bridabex.android.ui.folder

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bridabex.android.BridaBexApp

internal object SyncRefreshListener : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        BridaBexApp.getServiceHelper().requestSync()
    }
}
