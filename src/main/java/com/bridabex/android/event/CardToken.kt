/*
 * Holds a Stripe Token with last4 and cardBrand strings, all three non-null.
 */
package com.bridabex.android.event

import com.stripe.android.model.Token

class CardToken(val stripeToken: Token, val last4: String, val cardBrand: String)
