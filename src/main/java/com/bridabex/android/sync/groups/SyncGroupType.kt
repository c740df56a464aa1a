package com.bridabex.android.sync.groups

/**
 * What a synced feed becomes when it is not in the library yet: its podcasts_priority. DEFAULT keeps it known but
 * unfollowed; BLACKLIST (the source shows of reference episodes) keeps it out of every show list.
 */
enum class SyncGroupType(val priority: Int) {
    DEFAULT(0),
    BLACKLIST(-1)
}
