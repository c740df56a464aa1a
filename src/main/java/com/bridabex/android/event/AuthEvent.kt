/*
 * Has no fields or methods, so only its class tells instances apart.
 */
package com.bridabex.android.event

class AuthEvent
