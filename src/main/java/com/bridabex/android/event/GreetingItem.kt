/*
 * Wraps a non-null Greeting row model in a read-only property.
 */
package com.bridabex.android.event

import com.bridabex.android.ui.main.home.adapter.rows.Greeting

class GreetingItem(val greeting: Greeting)
