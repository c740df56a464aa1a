/*
 * Onboarding screen that asks whether analytics may be enabled. Either button stores the answer as
 * a user preference, marks onboarding as done, opens the home screen with the extras this activity
 * was started with, and then finishes. onCreate must bind the views and fetch both preference
 * helpers before any click can reach launchHome.
 */
package com.bridabex.android.ui.onboard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import butterknife.ButterKnife
import butterknife.OnClick
import com.bridabex.android.R
import com.bridabex.android.helper.AppPrefHelper
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.ui.abstracts.activity.BridaBexActivity
import com.bridabex.android.ui.main.HomeActivity

class AnalyticsOptInActivity : BridaBexActivity() {

    /**
     * Set by whichever button is tapped before launchHome reads it, so the default true is never
     * what gets saved.
     */
    private var analyticsSettingEnabled = true
    lateinit var appPrefHelper: AppPrefHelper
    lateinit var userPrefHelper: UserPrefHelper

    private fun launchHome() {
        userPrefHelper.setBooleanPref(R.string.key_enabled_analytics, analyticsSettingEnabled)
        appPrefHelper.setOnboardingDone()

        // These extras come from the bundle passed to start, so they are passed along unchanged to
        // HomeActivity.
        val intent = intent
        HomeActivity.start(this, intent.extras)
        // Finishing removes this screen from the back stack, so pressing back from home does not
        // return here.
        finish()
    }

    @Suppress("unused")
    @OnClick(R.id.analytics_yes_button)
    fun onAnalyticsOptIn() {
        analyticsSettingEnabled = true
        launchHome()
    }

    @Suppress("unused")
    @OnClick(R.id.analytics_no_button)
    fun onAnalyticsOptOut() {
        analyticsSettingEnabled = false
        launchHome()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_analytics_opt_in)
        // Runs after setContentView because the @OnClick buttons must already exist in the
        // inflated layout.
        ButterKnife.bind(this)

        appPrefHelper = AppPrefHelper.getInstance(this)
        userPrefHelper = UserPrefHelper.getInstance(this)
    }

    companion object {

        @JvmStatic
        fun start(context: Context, bundle: Bundle?) {
            val intent = Intent(context, AnalyticsOptInActivity::class.java)
            // A null bundle adds no extras.
            if (bundle != null)
                intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
