/*
 * Connects DonateDialogFragment's itemsLayout and descriptionText fields to the items and
 * description views of the inflated layout, checking each view's type. unbind nulls both fields
 * and forgets the target; calling it again throws IllegalStateException, so each binding can be
 * released only once.
 */
package com.obrevex.opalsense.app.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrevex.opalsense.app.R;

public class DonateDialogFragment_ViewBinding implements Unbinder {
    private DonateDialogFragment target;

    public DonateDialogFragment_ViewBinding(DonateDialogFragment target, View source) {
        this.target = target;

        target.itemsLayout = Utils.findRequiredViewAsType(source, R.id.items, "field 'itemsLayout'", LinearLayout.class);
        target.descriptionText = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionText'", TextView.class);
    }

    @Override
    public void unbind() {
        DonateDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itemsLayout = null;
        target.descriptionText = null;
    }
}
