package com.bridabex.android.sync

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Binds the SyncAdapter for the sync framework (res/xml/syncadapter.xml); one adapter serves every bind.
 */
class SyncService : Service() {

    override fun onCreate() {
        super.onCreate()
        synchronized(lock) {
            if (adapter == null) adapter = SyncAdapter(applicationContext)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = adapter!!.syncAdapterBinder

    companion object {
        private val lock = Any()
        private var adapter: SyncAdapter? = null
    }
}
