/*
 * Connects DownloadDialogFragment's statusText and progressBar fields to the statusText and
 * progressBar views of the inflated layout, checking each view's type. unbind nulls both fields
 * and forgets the target; calling it again throws IllegalStateException, so each binding can be
 * released only once.
 */
package com.obrevex.opalsense.app.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrevex.opalsense.app.R;

public class DownloadDialogFragment_ViewBinding implements Unbinder {
    private DownloadDialogFragment target;

    public DownloadDialogFragment_ViewBinding(DownloadDialogFragment target, View source) {
        this.target = target;

        target.statusText = Utils.findRequiredViewAsType(source, R.id.statusText, "field 'statusText'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        DownloadDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.statusText = null;
        target.progressBar = null;
    }
}
