/*
 * Binds seven views of PlaybackSpeedDialog to its fields through required lookups, each of which
 * fails at construction if the layout lacks its id. No click listeners are set here, so there are
 * no view records to clean up and unbind only clears the fields. Unbind throws
 * IllegalStateException when target is already null.
 */
package com.bridabex.android.ui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class PlaybackSpeedDialog_ViewBinding implements Unbinder {
    private PlaybackSpeedDialog target;

    public PlaybackSpeedDialog_ViewBinding(PlaybackSpeedDialog target, View source) {
        this.target = target;

        target.seekBar = Utils.findRequiredViewAsType(source, R.id.playback_speed_seekbar, "field 'seekBar'", SeekBar.class);
        target.seekBarValue = Utils.findRequiredViewAsType(source, R.id.playback_speed_value, "field 'seekBarValue'", TextView.class);
        target.applyForShow = Utils.findRequiredViewAsType(source, R.id.show_default, "field 'applyForShow'", CheckBox.class);
        // The trim-silence toggle is an androidx SwitchCompat, and castView fails if the view has
        // another type.
        target.trimSilence = Utils.findRequiredViewAsType(source, R.id.trim_silence, "field 'trimSilence'", SwitchCompat.class);
        target.trimSilenceText = Utils.findRequiredViewAsType(source, R.id.trim_silence_text, "field 'trimSilenceText'", TextView.class);
        target.closeDialog = Utils.findRequiredViewAsType(source, R.id.close_dialog, "field 'closeDialog'", Button.class);
        // seperator is bound as a plain View, so any view type with the separator id is accepted.
        target.seperator = Utils.findRequiredView(source, R.id.separator, "field 'seperator'");
    }

    @Override
    public void unbind() {
        PlaybackSpeedDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.seekBar = null;
        target.seekBarValue = null;
        target.applyForShow = null;
        target.trimSilence = null;
        target.trimSilenceText = null;
        target.closeDialog = null;
        target.seperator = null;
    }
}
