/*
 * Creates the authenticator in onCreate and returns its binder on every bind; lateinit relies on
 * onCreate running before onBind.
 */
package com.bridabex.android.sync

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Binds StubAccountAuthenticator for the sync account's type (res/xml/authenticator.xml).
 */
class AuthenticatorService : Service() {
    private lateinit var authenticator: StubAccountAuthenticator

    override fun onCreate() {
        super.onCreate()
        authenticator = StubAccountAuthenticator(this)
    }

    override fun onBind(intent: Intent?): IBinder? = authenticator.iBinder
}
