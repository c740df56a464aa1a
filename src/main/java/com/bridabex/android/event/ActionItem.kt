/*
 * Mutable title and icon resource ints plus an optional click listener.
 */
package com.bridabex.android.event

import android.view.View

class ActionItem(var titleRes: Int, var iconRes: Int, var clickListener: View.OnClickListener?)
