package com.bridabex.android.api.mixtapes

/** The signed-in user's profile on the playlists server: their playlists by key ("default" is the app's own). */
class UserProfile(val mixtapes: Map<String, Mixtape> = emptyMap())
