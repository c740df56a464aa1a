/*
 * Declares nothing inside; any instance carries no data of its own.
 */
package com.bridabex.android.event

class DownloadStateEvent
