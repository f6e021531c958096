/*
 * Fills WeekViewHolder's fields from its week layout. For each day from Monday to Sunday there is
 * a title label, a value label and an icon panel, plus one weekly total label. Each view is found
 * by id under the row's root and checked against its type. WeekViewHolder's constructor reaches
 * this class through ButterKnife.bind before any bind runs. The holder's bindWeek and bindDay then
 * write titles, fares and icons into these fields, and unbind() nulls every field and can run only
 * once per binding.
 */
package com.obrevex.opalsense.app.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrevex.opalsense.app.R;

public class MainFragment$MainFragmentListAdapter$WeekViewHolder_ViewBinding implements Unbinder {
    /**
     * This is the holder whose fields are assigned. unbind clears it so the binding cannot be
     * released twice.
     */
    private MainFragment.MainFragmentListAdapter.WeekViewHolder target;

    public MainFragment$MainFragmentListAdapter$WeekViewHolder_ViewBinding(MainFragment.MainFragmentListAdapter.WeekViewHolder target, View source) {
        this.target = target;

        // These are the title labels, one per day. bindWeek writes each day's short name and day
        // of month into them.
        target.monTitleLabel = Utils.findRequiredViewAsType(source, R.id.mon_title_label, "field 'monTitleLabel'", TextView.class);
        target.tueTitleLabel = Utils.findRequiredViewAsType(source, R.id.tue_title_label, "field 'tueTitleLabel'", TextView.class);
        target.wedTitleLabel = Utils.findRequiredViewAsType(source, R.id.wed_title_label, "field 'wedTitleLabel'", TextView.class);
        target.thuTitleLabel = Utils.findRequiredViewAsType(source, R.id.thu_title_label, "field 'thuTitleLabel'", TextView.class);
        target.friTitleLabel = Utils.findRequiredViewAsType(source, R.id.fri_title_label, "field 'friTitleLabel'", TextView.class);
        target.satTitleLabel = Utils.findRequiredViewAsType(source, R.id.sat_title_label, "field 'satTitleLabel'", TextView.class);
        target.sunTitleLabel = Utils.findRequiredViewAsType(source, R.id.sun_title_label, "field 'sunTitleLabel'", TextView.class);
        // These are the per-day value labels. bindDay writes the day's fare here or leaves the
        // label blank.
        target.monLabel = Utils.findRequiredViewAsType(source, R.id.mon_label, "field 'monLabel'", TextView.class);
        target.tueLabel = Utils.findRequiredViewAsType(source, R.id.tue_label, "field 'tueLabel'", TextView.class);
        target.wedLabel = Utils.findRequiredViewAsType(source, R.id.wed_label, "field 'wedLabel'", TextView.class);
        target.thuLabel = Utils.findRequiredViewAsType(source, R.id.thu_label, "field 'thuLabel'", TextView.class);
        target.friLabel = Utils.findRequiredViewAsType(source, R.id.fri_label, "field 'friLabel'", TextView.class);
        target.satLabel = Utils.findRequiredViewAsType(source, R.id.sat_label, "field 'satLabel'", TextView.class);
        target.sunLabel = Utils.findRequiredViewAsType(source, R.id.sun_label, "field 'sunLabel'", TextView.class);
        // The icon panels must be LinearLayouts, because bindDay adds Shape icons to them. A view
        // of another type fails the lookup with an exception naming the field.
        target.monIconPanel = Utils.findRequiredViewAsType(source, R.id.mon_icons, "field 'monIconPanel'", LinearLayout.class);
        target.tueIconPanel = Utils.findRequiredViewAsType(source, R.id.tue_icons, "field 'tueIconPanel'", LinearLayout.class);
        target.wedIconPanel = Utils.findRequiredViewAsType(source, R.id.wed_icons, "field 'wedIconPanel'", LinearLayout.class);
        target.thuIconPanel = Utils.findRequiredViewAsType(source, R.id.thu_icons, "field 'thuIconPanel'", LinearLayout.class);
        target.friIconPanel = Utils.findRequiredViewAsType(source, R.id.fri_icons, "field 'friIconPanel'", LinearLayout.class);
        target.satIconPanel = Utils.findRequiredViewAsType(source, R.id.sat_icons, "field 'satIconPanel'", LinearLayout.class);
        target.sunIconPanel = Utils.findRequiredViewAsType(source, R.id.sun_icons, "field 'sunIconPanel'", LinearLayout.class);
        // The weekly total label, which bindWeek fills with the week's total to two decimals.
        target.totalLabel = Utils.findRequiredViewAsType(source, R.id.total_label, "field 'totalLabel'", TextView.class);
    }

    @Override
    public void unbind() {
        MainFragment.MainFragmentListAdapter.WeekViewHolder target = this.target;
        // A repeated unbind throws here, because target was already set to null by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field assigned in the constructor is cleared, so the holder keeps no references to
        // the week row's views.
        target.monTitleLabel = null;
        target.tueTitleLabel = null;
        target.wedTitleLabel = null;
        target.thuTitleLabel = null;
        target.friTitleLabel = null;
        target.satTitleLabel = null;
        target.sunTitleLabel = null;
        target.monLabel = null;
        target.tueLabel = null;
        target.wedLabel = null;
        target.thuLabel = null;
        target.friLabel = null;
        target.satLabel = null;
        target.sunLabel = null;
        target.monIconPanel = null;
        target.tueIconPanel = null;
        target.wedIconPanel = null;
        target.thuIconPanel = null;
        target.friIconPanel = null;
        target.satIconPanel = null;
        target.sunIconPanel = null;
        target.totalLabel = null;
    }
}
