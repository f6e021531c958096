/*
 * Connects and disconnects AboutDialogFragment's longText field for Butter Knife. The constructor
 * finds the long_text view in the inflated layout and stores it with its type checked; unbind
 * nulls the field and forgets the target, and throws IllegalStateException on a second call.
 */
package com.obrevex.opalsense.app.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrevex.opalsense.app.R;

public class AboutDialogFragment_ViewBinding implements Unbinder {
    private AboutDialogFragment target;

    public AboutDialogFragment_ViewBinding(AboutDialogFragment target, View source) {
        this.target = target;

        target.longText = Utils.findRequiredViewAsType(source, R.id.long_text, "field 'longText'", TextView.class);
    }

    @Override
    public void unbind() {
        AboutDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.longText = null;
    }
}
