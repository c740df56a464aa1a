/*
 * Holds either a status code with a null throwable, or a Throwable with code -1.
 */
package com.bridabex.android.event

class ErrorResult {
    val code: Int
    val throwable: Throwable?

    constructor(statusCode: Int) {
        this.code = statusCode
        throwable = null
    }

    constructor(throwable: Throwable) {
        code = -1
        this.throwable = throwable
    }
}
