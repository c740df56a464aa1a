package com.bridabex.android.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.core.graphics.drawable.DrawableCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import com.bridabex.android.R
import com.bridabex.android.BridaBexApp

/**
 * Shows the floating play/pause button on the episode details screen and lets the activity tint
 * its icon.
 */
class EpisodeDetailsPlayFab : Fragment() {
    private var playPauseButton: ImageButton? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val result = inflater!!.inflate(R.layout.fragment_details_player_fab,
                container, false)
        playPauseButton = result.findViewById(R.id.play_pause_toggle) as ImageButton
        tintPlayPauseIcon(BridaBexApp.getInstance().getResources().getColor(
                R.color.colorPrimary))
        return result
    }

    /**
     * Tints the icon of the floating play button to the specified color.

     * @param color The color as an int, suitable for use in Color.red(), etc.
     */
    fun tintPlayPauseIcon(color: Int) {
        val icon = playPauseButton?.getDrawable()
        // Fails if called before onCreateView has found the button. Wrapping lets the tint apply
        // through DrawableCompat on all supported platform versions.
        val wrappedIcon = DrawableCompat.wrap(icon!!)
        DrawableCompat.setTint(wrappedIcon, color)
        // The wrapped copy must be set back on the button for the tint to show.
        playPauseButton?.setImageDrawable(wrappedIcon)
    }
}
