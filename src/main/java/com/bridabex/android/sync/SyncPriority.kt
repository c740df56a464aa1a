package com.bridabex.android.sync

/**
 * How a feed sync is asked for. IMPATIENT: someone waits on the screen, so the request gives up sooner. PATIENT and
 * FOLLOWED run in the background; FOLLOWED is also the sync adapter's group of followed shows: those whose
 * podcasts_priority is at least [group].
 */
enum class SyncPriority(val group: Int, val timeoutSeconds: Long) {
    IMPATIENT(1, 15),
    PATIENT(1, 60),
    FOLLOWED(1, 60)
}
