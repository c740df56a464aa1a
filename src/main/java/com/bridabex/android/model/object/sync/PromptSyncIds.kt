package com.bridabex.android.model.`object`.sync

import java.util.UUID

/**
 * The server id that promptV2Migration gives to the promotions stored before prompts carried one; a feed sync later
 * expires them and stores the feed's promotions under their own ids.
 */
class PromptSyncIds private constructor() {
    val serverId: String = UUID.randomUUID().toString()

    companion object {
        @JvmStatic
        val instance by lazy { PromptSyncIds() }
    }
}
