/*
 * LocalBroadcastManager extensions that build an Intent or IntentFilter from a bare action string,
 * so these in-process broadcasts carry no extras and receivers match on the action alone.
 */
package com.bridabex.android.util

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

fun LocalBroadcastManager.sendBroadcast(action:String) {
    this.sendBroadcast(Intent(action))
}

fun LocalBroadcastManager.registerLocalReceiver(receiver: BroadcastReceiver, action: String) {
    this.registerReceiver(receiver, IntentFilter(action))
}

fun LocalBroadcastManager.unregisterLocalReceiver(receiver: BroadcastReceiver) {
    this.unregisterReceiver(receiver)
}
