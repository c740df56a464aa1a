/*
 * A home list row that wraps a Prompt, tagged with the promo style code.
 */
package com.bridabex.android.ui.main.home.adapter.rows

import com.bridabex.android.model.`object`.sync.Prompt

data class HomePromoRow(val promo: Prompt) : HomeRow(HomeRow.getPromoStyle())
