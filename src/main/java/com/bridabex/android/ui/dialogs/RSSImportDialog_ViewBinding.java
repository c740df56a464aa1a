/*
 * Binds RSSImportDialog's three action groups, its URL input, its progress bar and five buttons,
 * and routes each button's clicks to its own handler on the dialog. All lookups are required, so a
 * layout missing any id makes construction fail, naming the field or method given in the
 * description. Each button's view is recorded so unbind can detach its listener after nulling the
 * dialog's fields. A second unbind call throws because target is cleared first.
 */
package com.bridabex.android.ui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.material.textfield.TextInputLayout;
import com.bridabex.android.R;

public final class RSSImportDialog_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind, which uses null here to detect a repeated call.
     */
    private RSSImportDialog target;

    /**
     * Records of the five buttons that get listeners; the constructor always sets them, so unbind
     * clears them without null checks.
     */
    private View cancelView;

    private View importView;

    private View toFollowedView;

    private View heardAllView;

    private View toShowView;

    public RSSImportDialog_ViewBinding(final RSSImportDialog target, View source) {
        this.target = target;

        View view;
        // The three action groups are LinearLayouts bound with no listeners.
        target.mGroup1 = Utils.findRequiredViewAsType(source, R.id.action_group1, "field 'mGroup1'", LinearLayout.class);
        // The url id is bound as a TextInputLayout, not as the text field inside it.
        target.mInputLayout = Utils.findRequiredViewAsType(source, R.id.url, "field 'mInputLayout'", TextInputLayout.class);
        // Cancel and import each fill a Button field and get a debouncing listener calling cancel
        // and startImport respectively.
        view = Utils.findRequiredView(source, R.id.button_cancel, "field 'mCancel' and method 'cancel'");
        target.mCancel = Utils.castView(view, R.id.button_cancel, "field 'mCancel'", Button.class);
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_import, "field 'mImport' and method 'startImport'");
        target.mImport = Utils.castView(view, R.id.button_import, "field 'mImport'", Button.class);
        importView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startImport();
            }
        });
        target.mGroup2 = Utils.findRequiredViewAsType(source, R.id.action_group2, "field 'mGroup2'", LinearLayout.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
        target.mGroup3 = Utils.findRequiredViewAsType(source, R.id.action_group3, "field 'mGroup3'", LinearLayout.class);
        // The buttons for followed, heard-all and show follow the same pattern, calling
        // launchFollowed, heardAll and toShow.
        view = Utils.findRequiredView(source, R.id.to_followed, "field 'mToFollowed' and method 'launchFollowed'");
        target.mToFollowed = Utils.castView(view, R.id.to_followed, "field 'mToFollowed'", Button.class);
        toFollowedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.launchFollowed();
            }
        });
        view = Utils.findRequiredView(source, R.id.heard_all, "field 'mHeardAll' and method 'heardAll'");
        target.mHeardAll = Utils.castView(view, R.id.heard_all, "field 'mHeardAll'", Button.class);
        heardAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.heardAll();
            }
        });
        view = Utils.findRequiredView(source, R.id.to_show, "field 'mToShow' and method 'toShow'");
        target.mToShow = Utils.castView(view, R.id.to_show, "field 'mToShow'", Button.class);
        toShowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toShow();
            }
        });
    }

    @Override
    public void unbind() {
        RSSImportDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGroup1 = null;
        target.mInputLayout = null;
        target.mCancel = null;
        target.mImport = null;
        target.mGroup2 = null;
        target.mProgress = null;
        target.mGroup3 = null;
        target.mToFollowed = null;
        target.mHeardAll = null;
        target.mToShow = null;

        cancelView.setOnClickListener(null);
        cancelView = null;
        importView.setOnClickListener(null);
        importView = null;
        toFollowedView.setOnClickListener(null);
        toFollowedView = null;
        heardAllView.setOnClickListener(null);
        heardAllView = null;
        toShowView.setOnClickListener(null);
        toShowView = null;
    }
}
