/*
 * Shows a dialog that starts a background data refresh and reports its progress. onStart calls
 * refreshInBackground on the injected DataService, and ServiceError events delivered to
 * dataStatusRefreshed through the event bus update the status text, progress bar and button.
 * Cancelling or dismissing the dialog calls cancel on the service. Views are bound in
 * onCreateDialog and released in onDestroyView.
 */
package com.obrevex.opalsense.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.otto.Subscribe;

import com.obrevex.opalsense.app.R;
import com.obrevex.opalsense.app.model.ServiceError;
import com.obrevex.opalsense.app.service.DataService;

import javax.inject.Inject;

public class DownloadDialogFragment extends AppDialogFragment {
    @BindView(R.id.statusText)
    TextView statusText;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @Inject
    DataService dataService;

    private Unbinder binding;

    /**
     * Handled errors are ignored. Code 2 means progress: subcode 3 shows "Downloading Page 3",
     * while subcode 0 leaves the text as it was. Any other code is treated as the end: the
     * progress bar is hidden, completion text is shown and the Cancel button is relabelled OK.
     */
    @Subscribe
    public void dataStatusRefreshed(final ServiceError error) {
        if (!error.isHandled()) {
            if (error.getErrorCode() == 2) {
                // display page download progress
                if (error.getSubcode() != 0) {
                    statusText.setText("Downloading Page " + error.getSubcode());
                }
            } else {
                progressBar.setVisibility(View.GONE);
                statusText.setText("Data download completed");
                ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setText("OK");
            }
        }
    }

    @Override
    protected void injectDependencies() {
        getAppActivity().getComponent().injectDownloadDialogFragment(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancelled dialog also goes through onDismiss, so cancel runs on the service from both
        // methods.
        dataService.cancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_download, null);
        binding = ButterKnife.bind(this, view);

        builder.setView(view);
        builder.setTitle("Download Data");
        // A null listener still dismisses the dialog, which reaches onDismiss and so calls cancel
        // on the service.
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog dialog = builder.create();

        getAppActivity().getTracker().setScreenName("DownloadDialog");
        getAppActivity().getTracker().send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding.unbind();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dataService.cancel();
    }

    /**
     * Starts the refresh on every start of the fragment, after the dialog is shown, not only on
     * first creation.
     */
    @Override
    public void onStart() {
        super.onStart();

        // start refresh of data in background
        dataService.refreshInBackground(true, null);
    }
}
