/*
 * Declares an empty final class with no members or behavior.
 */
package com.bridabex.android.sync;

public final class SyncSwitchMap {
}
