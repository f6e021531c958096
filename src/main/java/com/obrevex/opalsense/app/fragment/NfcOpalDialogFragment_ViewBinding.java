/*
 * Binds the five labels of the card dialog to the fragment's fields, and on unbind sets them all
 * to null so the fragment keeps no reference to the dialog's views.
 */
package com.obrevex.opalsense.app.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrevex.opalsense.app.R;

public class NfcOpalDialogFragment_ViewBinding implements Unbinder {
    private NfcOpalDialogFragment target;

    public NfcOpalDialogFragment_ViewBinding(NfcOpalDialogFragment target, View source) {
        this.target = target;

        // Every lookup is required: a missing id or a view that is not a TextView throws, with the
        // field name in the message.
        target.cardNumberText = Utils.findRequiredViewAsType(source, R.id.card_number, "field 'cardNumberText'", TextView.class);
        target.statusText = Utils.findRequiredViewAsType(source, R.id.status_label, "field 'statusText'", TextView.class);
        target.balanceText = Utils.findRequiredViewAsType(source, R.id.balance_label, "field 'balanceText'", TextView.class);
        target.journeyText = Utils.findRequiredViewAsType(source, R.id.journey_label, "field 'journeyText'", TextView.class);
        target.lastTripText = Utils.findRequiredViewAsType(source, R.id.last_trip_label, "field 'lastTripText'", TextView.class);
    }

    @Override
    public void unbind() {
        NfcOpalDialogFragment target = this.target;

        // Only the first unbind clears fields; later calls throw because target is already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.cardNumberText = null;
        target.statusText = null;
        target.balanceText = null;
        target.journeyText = null;
        target.lastTripText = null;
    }
}
