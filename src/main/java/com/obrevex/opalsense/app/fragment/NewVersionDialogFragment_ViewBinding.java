/*
 * Binds the dialog's text and link views to its fields, and on unbind clears both so the fragment
 * stops holding the dialog's views.
 */
package com.obrevex.opalsense.app.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrevex.opalsense.app.R;

public class NewVersionDialogFragment_ViewBinding implements Unbinder {
    private NewVersionDialogFragment target;

    public NewVersionDialogFragment_ViewBinding(NewVersionDialogFragment target, View source) {
        this.target = target;

        // Throws if the layout lacks either id or the view found is not a TextView.
        target.longText = Utils.findRequiredViewAsType(source, R.id.long_text, "field 'longText'", TextView.class);
        target.link = Utils.findRequiredViewAsType(source, R.id.learn_more_link, "field 'link'", TextView.class);
    }

    @Override
    public void unbind() {
        NewVersionDialogFragment target = this.target;

        // A second unbind throws, since the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.longText = null;
        target.link = null;
    }
}
