/*
 * Checks runtime permissions through ContextCompat and supplies a shared request code plus the
 * storage permission names. hasStoragePermissions is true only when read and write external
 * storage are both granted, and the write check is skipped when read is missing.
 */
package com.bridabex.android.helper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

const val REQUEST_CODE = 1000
const val READ_STORAGE_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE
const val WRITE_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE

fun isPermissionGranted(context: Context, permission: String): Boolean {
    val result = ContextCompat.checkSelfPermission(context, permission)
    return result == PackageManager.PERMISSION_GRANTED
}

fun hasStoragePermissions(context: Context): Boolean {
    val hasAccessToRead = isPermissionGranted(context, READ_STORAGE_PERMISSION)

    return hasAccessToRead && isPermissionGranted(context, WRITE_STORAGE_PERMISSION)
}
