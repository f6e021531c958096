/*
 * Binds the welcome screen's button and text view to the fragment's fields, and on unbind nulls
 * both so the fragment drops its views.
 */
package com.obrevex.opalsense.app.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrevex.opalsense.app.R;

public class WelcomeFragment_ViewBinding implements Unbinder {
    private WelcomeFragment target;

    public WelcomeFragment_ViewBinding(WelcomeFragment target, View source) {
        this.target = target;

        // A missing id or wrong view type fails at bind time, with the field name in the error.
        target.loginButton = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'loginButton'", Button.class);
        target.longText = Utils.findRequiredViewAsType(source, R.id.long_text, "field 'longText'", TextView.class);
    }

    @Override
    public void unbind() {
        WelcomeFragment target = this.target;

        // Unbinding twice throws, since the first call already cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.loginButton = null;
        target.longText = null;
    }
}
