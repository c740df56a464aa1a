/*
 * Satisfies AbstractAccountAuthenticator while supporting no account operation. No override reads
 * the response, account or options it receives. Each call either returns null or throws
 * UnsupportedOperationException.
 */
package com.bridabex.android.sync

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.NetworkErrorException
import android.content.Context
import android.os.Bundle

/**
 * Stub authenticator; account operations are not supported.
 */
class StubAccountAuthenticator(context: Context) : AbstractAccountAuthenticator(context) {
    /**
     * addAccount returns null rather than throwing, so a request to add an account gets no Bundle
     * and no exception from here.
     */
    @Throws(NetworkErrorException::class)
    override fun addAccount(response: AccountAuthenticatorResponse, accountType: String, authTokenType: String, requiredFeatures: Array<out String>, options: Bundle): Bundle? {
        return null
    }

    override fun editProperties(response: AccountAuthenticatorResponse, accountType: String): Bundle {
        // The five remaining overrides, starting here, all throw UnsupportedOperationException
        // instead of returning a Bundle or label.
        throw UnsupportedOperationException()
    }

    /**
     * Like addAccount, confirming credentials yields null instead of an exception.
     */
    @Throws(NetworkErrorException::class)
    override fun confirmCredentials(response: AccountAuthenticatorResponse, account: Account, options: Bundle): Bundle? {
        return null
    }

    override fun getAuthTokenLabel(authTokenType: String): String {
        throw UnsupportedOperationException()
    }

    @Throws(NetworkErrorException::class)
    override fun updateCredentials(response: AccountAuthenticatorResponse, account: Account, authTokenType: String, options: Bundle): Bundle {
        throw UnsupportedOperationException()
    }

    @Throws(NetworkErrorException::class)
    override fun getAuthToken(response: AccountAuthenticatorResponse, account: Account, authTokenType: String, options: Bundle): Bundle {
        throw UnsupportedOperationException()
    }

    @Throws(NetworkErrorException::class)
    override fun hasFeatures(response: AccountAuthenticatorResponse, account: Account, features: Array<out String>): Bundle {
        throw UnsupportedOperationException()
    }
}
