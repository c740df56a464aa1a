/*
 * Returns a new ShowPagerAdapter on every call to invoke.
 */
package com.bridabex.android.ui.show

internal object ShowActivityLazyFactory : Function0<ShowPagerAdapter> {
    override fun invoke(): ShowPagerAdapter {
        return ShowPagerAdapter()
    }
}
