package com.bridabex.android.auth;

/**
 * Retrieves Authentication state
 */
public interface AuthProvider {

}
