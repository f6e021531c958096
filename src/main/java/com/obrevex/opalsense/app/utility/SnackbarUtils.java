/*
 * Thin wrappers around Material Snackbar that show long-duration messages either on an activity's
 * content root or on any given view. The error variant only adds a background tint taken from the
 * app's error colour resource.
 */
package com.obrevex.opalsense.app.utility;

import android.app.Activity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.obrevex.opalsense.app.R;

public class SnackbarUtils {

    private SnackbarUtils() {
    }

    /**
     * Shows a plain message on the activity's content view.
     */
    public static void show(Activity activity, String message) {
        // android.R.id.content is the activity's content root, which gives the snackbar a parent
        // to attach to without the caller passing a view.
        showMessage(activity.findViewById(android.R.id.content), message);
    }

    public static void showMessage(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Same as showMessage, but on the error colour.
     */
    public static void showError(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        // The colour is resolved through the view's own context, so it follows that context's
        // resources and theme.
        snackbar.setBackgroundTint(ContextCompat.getColor(view.getContext(), R.color.error));
        snackbar.show();
    }
}
