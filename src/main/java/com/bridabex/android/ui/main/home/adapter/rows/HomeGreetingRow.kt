/*
 * A home list row that carries greeting data, tagged with the greeting style code.
 */
package com.bridabex.android.ui.main.home.adapter.rows

data class HomeGreetingRow(val greetingData: Greeting) : HomeRow(HomeRow.getGreetingStyle())
