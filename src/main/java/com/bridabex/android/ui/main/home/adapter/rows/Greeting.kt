package com.bridabex.android.ui.main.home.adapter.rows

/**
 * The greeting row's data: how many new episodes wait (0 reads as up to date).
 */
data class Greeting(val newEpisodes: Int)
