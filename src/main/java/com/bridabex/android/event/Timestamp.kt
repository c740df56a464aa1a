package com.bridabex.android.event

/**
 * The id of a hearmark just added, whose description the snackbar's edit action updates.
 */
class Timestamp(val hearmarkId: Long)
