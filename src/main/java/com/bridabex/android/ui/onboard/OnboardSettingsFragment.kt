/*
 * Three parallel arrays (keys, defaults and titles) describe the four toggles by index. bindView
 * seeds checked from the stored values, falling back to each default resource, and a tap on a row
 * only flips checked in memory. Nothing is written until onApplySelections saves every entry and
 * posts a NextHitEvent with STEP_SETTINGS, which OnboardActivity takes as the end of the
 * onboarding.
 */
package com.bridabex.android.ui.onboard

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.android.R
import com.bridabex.android.helper.UserPrefHelper
import org.greenrobot.eventbus.EventBus

/**
 * The last step: which notifications the user wants, as the settings screen keeps them. Applying
 * the choices saves them and ends the onboarding.
 */
class OnboardSettingsFragment : OnboardAbstractFragment() {

    lateinit var mRecycler: RecyclerView

    /**
     * Index i in keys, defaults and titles is the same setting, so the three arrays must keep the
     * same length and order.
     */
    private val keys = intArrayOf(R.string.key_notif_new_episodes, R.string.key_notif_explore_update,
            R.string.key_notif_podcaster_offers, R.string.key_notif_onboarding)
    private val defaults = intArrayOf(R.string.setting_default_notif_new_episodes, R.string.setting_default_notif_explore_update,
            R.string.setting_default_notif_podcaster_offers, R.string.setting_default_notif_onboarding)
    private val titles = intArrayOf(R.string.pref_notif_new_episodes, R.string.pref_notif_explore,
            R.string.pref_notif_offers, R.string.pref_notif_onboarding)
    private lateinit var checked: BooleanArray

    override val fragId: Int
        get() = STEP_SETTINGS

    override val layoutId: Int
        get() = R.layout.fragment_onboard_settings

    override fun bindView() {
        val prefs = UserPrefHelper.getInstance(requireContext())
        // Read from the stored prefs each time bindView runs, replacing any toggles not yet
        // applied.
        checked = BooleanArray(keys.size) { prefs.getBooleanPrefWithDefaultRes(keys[it], defaults[it]) }
        mRecycler.layoutManager = LinearLayoutManager(context)
        mRecycler.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = keys.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(LayoutInflater
                    .from(parent.context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val row = holder.itemView as CheckedTextView
                row.setText(titles[position])
                row.isChecked = checked[position]
                // The click flips the flag in checked as well as the row, so a recycled row shows
                // the right state when it is bound again.
                row.setOnClickListener {
                    checked[position] = !checked[position]
                    row.isChecked = checked[position]
                }
            }
        }
    }

    fun onApplySelections() {
        val prefs = UserPrefHelper.getInstance(requireContext())
        // All four keys are written, whether changed or not.
        keys.forEachIndexed { i, key -> prefs.setBooleanPref(key, checked[i]) }
        EventBus.getDefault().post(NextHitEvent(fragId))
    }
}
