/*
 * Connects TopViewHolder's header fields to the views of its row layout, and releases them again.
 * The constructor looks up each required view by id and type and assigns it straight into the
 * holder's package-visible fields. TopViewHolder's constructor reaches this class through
 * ButterKnife.bind. unbind() clears those fields and may run only once.
 */
package com.obrevex.opalsense.app.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrevex.opalsense.app.R;

public class MainFragment$MainFragmentListAdapter$TopViewHolder_ViewBinding implements Unbinder {
    /**
     * This is the holder whose fields get filled. unbind sets it to null, so a second unbind call
     * fails.
     */
    private MainFragment.MainFragmentListAdapter.TopViewHolder target;

    public MainFragment$MainFragmentListAdapter$TopViewHolder_ViewBinding(MainFragment.MainFragmentListAdapter.TopViewHolder target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the quoted field if the id is absent under source
        // or the view is not of the given class.
        target.balanceLabel = Utils.findRequiredViewAsType(source, R.id.balance_label, "field 'balanceLabel'", TextView.class);
        target.cardNameLabel = Utils.findRequiredViewAsType(source, R.id.card_name_label, "field 'cardNameLabel'", TextView.class);
        target.lastUpdatedLabel = Utils.findRequiredViewAsType(source, R.id.last_update_label, "field 'lastUpdatedLabel'", TextView.class);
        target.weekSpendLabel = Utils.findRequiredViewAsType(source, R.id.week_spend_label, "field 'weekSpendLabel'", TextView.class);
        target.weekJourneyLabel = Utils.findRequiredViewAsType(source, R.id.week_journey_label, "field 'weekJourneyLabel'", TextView.class);
        target.lastWeekSpendLabel = Utils.findRequiredViewAsType(source, R.id.last_week_spend_label, "field 'lastWeekSpendLabel'", TextView.class);
        target.smartContainer = Utils.findRequiredViewAsType(source, R.id.smart_container, "field 'smartContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        MainFragment.MainFragmentListAdapter.TopViewHolder target = this.target;
        // The null check makes unbind single-use. Because this.target is cleared before the fields
        // are, a repeated call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.balanceLabel = null;
        target.cardNameLabel = null;
        target.lastUpdatedLabel = null;
        target.weekSpendLabel = null;
        target.weekJourneyLabel = null;
        target.lastWeekSpendLabel = null;
        target.smartContainer = null;
    }
}
