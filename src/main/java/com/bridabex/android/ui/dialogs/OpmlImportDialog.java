/*
 * Imports an OPML subscription list from either typed text or a picked file, and hands a Uri to
 * OpmlService.startImport in both cases. onCreateDialog builds an AlertDialog whose buttons have
 * placeholder handlers. Once the dialog is shown, onStart swaps in the real Import and Open-file
 * click listeners and looks up the URL field and progress bar, which startImport and
 * onMessageEvent both use. startImport checks the text, starts the import and locks the input
 * behind a spinner. An ErrorResult on the default EventBus then unlocks it and either reports a
 * count and closes, or reports the error.
 */
package com.bridabex.android.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.bridabex.android.R;
import com.bridabex.android.helper.AnimationUtils;
import com.bridabex.android.helper.IntentHelper;
import com.bridabex.android.helper.TextFormatKt;
import com.bridabex.android.event.ErrorResult;
import com.bridabex.android.opml.OpmlService;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpmlImportDialog extends DialogFragment implements DialogInterface.OnClickListener, View.OnClickListener {

    /**
     * Assigned in onStart, so both fields are null until the dialog has been shown once.
     */
    private TextInputLayout urlInput;
    private ProgressBar progressBar;

    @Override
    public void onStart() {
        super.onStart();

        // Paired with EventBus.getDefault().unregister(this) in onStop(). onMessageEvent is delivered only between the
        // two calls.
        EventBus.getDefault().register(this);

        // An AlertDialog's buttons and content views exist only after it is shown, which
        // super.onStart() does for a DialogFragment, so these lookups must come after that call.
        AlertDialog dialog = (AlertDialog) getDialog();
        // Setting the button's own click listener bypasses the builder handler and its automatic
        // dismissal, so the dialog stays open to show validation errors or progress.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> this.startImport());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> IntentHelper.openOpmlFileImporter(this));
        urlInput = dialog.findViewById(R.id.url);
        progressBar = dialog.findViewById(R.id.progress);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An import starts only for a RESULT_OK result on the file picker's request code that carries a
        // Uri.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && requestCode == IntentHelper.REQUEST_CODE_IMPORT_OPML_FILE) {
            if (data.getData() != null) {
                OpmlService.startImport(this.getActivity(), data.getData());
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), R.style.AlertDialogStyle);

        builder.setTitle(R.string.opml_import_title);
        builder.setView(R.layout.dialog_opml_import);
        // The empty handler does nothing on a tap. The real action for this button is attached in
        // onStart().
        builder.setPositiveButton(R.string.opml_import_import, (dialog, which) -> {});
        // Cancel uses this class as its handler, and the dialog closes itself after a builder-set
        // handler returns.
        builder.setNegativeButton(R.string.action_cancel, this);
        if (AnimationUtils.isFilePickerAvailable()) {
            builder.setNeutralButton(R.string.opml_import_open_file, (dialog, which) -> {});
        }

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            startImport();
        }
    }

    /**
     * MAIN delivery lets this handler touch views directly. A null throwable means success, with
     * getCode() as the count: code 12 shows "Podcasts imported 12" and closes the dialog. On error
     * the dialog stays open with the field editable again, so the user can retry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ErrorResult result) {
        progressBar.setVisibility(View.GONE);
        urlInput.getEditText().setEnabled(true);
        if (result.getThrowable() == null) {
            Toast.makeText(
                    this.getActivity(),
                    String.format(Locale.getDefault(), "Podcasts imported %d", result.getCode()),
                    Toast.LENGTH_SHORT
            ).show();
            this.dismiss();
            return;
        }

        Toast.makeText(this.getActivity(), String.format(Locale.getDefault(), "Error %s", result.getThrowable()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {

    }

    private void startImport() {
        String url = urlInput.getEditText().getText().toString();
        // Empty input stops here with the no-input error and starts nothing.
        if (TextUtils.isEmpty(url)) {
            urlInput.setErrorEnabled(true);
            urlInput.setError(getString(R.string.opml_import_error_no_input));
            return;
        } else if (!TextFormatKt.isValidUrl(url)) {
            // Input that is not a URL is expanded into the short import URL
            url = getString(R.string.opml_import_short_url, url);
        }

        // Checked again after expansion. If the expanded text still fails, the not-valid error is
        // shown and nothing starts.
        if (!TextFormatKt.isValidUrl(url)) {
            urlInput.setErrorEnabled(true);
            urlInput.setError(getString(R.string.opml_import_error_not_valid_url));
            return;
        }

        urlInput.setErrorEnabled(false);
        Uri uri = Uri.parse(url);
        OpmlService.startImport(this.getActivity(), uri);
        // The spinner stays visible and the field disabled until onMessageEvent handles an
        // ErrorResult.
        progressBar.setVisibility(View.VISIBLE);
        urlInput.getEditText().setEnabled(false);
    }
}
