/*
 * Extension shortcuts that convert a Folder to ContentValues or a Bundle by delegating to
 * FolderModel.
 */
package com.bridabex.android.model

import android.content.ContentValues
import android.os.Bundle
import com.bridabex.android.model.`object`.Folder

fun Folder.toContentValues(forInsert: Boolean = false): ContentValues = FolderModel.toContentValues(this, forInsert)
fun Folder.toBundle(): Bundle = FolderModel.toBundle(this)
