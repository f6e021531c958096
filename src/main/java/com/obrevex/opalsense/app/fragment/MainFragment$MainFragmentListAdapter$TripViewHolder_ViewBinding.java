/*
 * Fills TripViewHolder's view fields from its trip row and clears them on unbind. Each required
 * view is looked up by id under the row's root. summaryPanel, moreContent and content are taken as
 * plain Views. The rest are checked against a type, including the two Shape views for the circle
 * and the connector line. TripViewHolder's constructor triggers this through ButterKnife.bind
 * before it sets the row's click listener, so every field is set before any bind or click reaches
 * the holder. After unbind() the fields are null, and a second unbind throws.
 */
package com.obrevex.opalsense.app.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrevex.opalsense.app.R;
import com.obrevex.opalsense.app.utility.Shape;

public class MainFragment$MainFragmentListAdapter$TripViewHolder_ViewBinding implements Unbinder {
    /**
     * This is the holder whose fields this object fills. It is null once unbind has run.
     */
    private MainFragment.MainFragmentListAdapter.TripViewHolder target;

    public MainFragment$MainFragmentListAdapter$TripViewHolder_ViewBinding(MainFragment.MainFragmentListAdapter.TripViewHolder target, View source) {
        this.target = target;

        // Plain lookups only require the id to exist under source. The typed lookups below also
        // check the view's class. Either kind fails with an exception naming the quoted field.
        target.summaryPanel = Utils.findRequiredView(source, R.id.summary_panel, "field 'summaryPanel'");
        target.timeLabel = Utils.findRequiredViewAsType(source, R.id.time_label, "field 'timeLabel'", TextView.class);
        target.fromLabel = Utils.findRequiredViewAsType(source, R.id.from_label, "field 'fromLabel'", TextView.class);
        target.toLabel = Utils.findRequiredViewAsType(source, R.id.to_label, "field 'toLabel'", TextView.class);
        // Ids and field names differ here: the price_label and price_type_label ids fill the fare
        // fields.
        target.fareLabel = Utils.findRequiredViewAsType(source, R.id.price_label, "field 'fareLabel'", TextView.class);
        target.fareTypeLabel = Utils.findRequiredViewAsType(source, R.id.price_type_label, "field 'fareTypeLabel'", TextView.class);
        // circle and line must be Shape views, since bindLine calls Shape-only setters such as
        // setText2 and setLineTop on them.
        target.circle = Utils.findRequiredViewAsType(source, R.id.circle, "field 'circle'", Shape.class);
        target.line = Utils.findRequiredViewAsType(source, R.id.line, "field 'line'", Shape.class);
        target.moreContent = Utils.findRequiredView(source, R.id.more_content, "field 'moreContent'");
        target.content = Utils.findRequiredView(source, R.id.content, "field 'content'");
        target.moreTimeLabel = Utils.findRequiredViewAsType(source, R.id.more_time_label, "field 'moreTimeLabel'", TextView.class);
        target.moreFromLabel = Utils.findRequiredViewAsType(source, R.id.more_from_label, "field 'moreFromLabel'", TextView.class);
        target.moreToLabel = Utils.findRequiredViewAsType(source, R.id.more_to_label, "field 'moreToLabel'", TextView.class);
        target.morePriceLabel = Utils.findRequiredViewAsType(source, R.id.more_price_label, "field 'morePriceLabel'", TextView.class);
        target.moreFareTypeLabel = Utils.findRequiredViewAsType(source, R.id.more_price_type_label, "field 'moreFareTypeLabel'", TextView.class);
        target.moreFullPriceLabel = Utils.findRequiredViewAsType(source, R.id.more_full_price_label, "field 'moreFullPriceLabel'", TextView.class);
        target.moreTransactionLabel = Utils.findRequiredViewAsType(source, R.id.more_transaction_label, "field 'moreTransactionLabel'", TextView.class);
        target.moreJourneyLabel = Utils.findRequiredViewAsType(source, R.id.more_journey_label, "field 'moreJourneyLabel'", TextView.class);
        target.moreModeLabel = Utils.findRequiredViewAsType(source, R.id.more_mode_label, "field 'moreModeLabel'", TextView.class);
    }

    @Override
    public void unbind() {
        MainFragment.MainFragmentListAdapter.TripViewHolder target = this.target;
        // The null check makes unbind single-use. Clearing this.target before the fields means a
        // repeated call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing every field drops the holder's references to the row's views, including the
        // expanded-details labels.
        target.summaryPanel = null;
        target.timeLabel = null;
        target.fromLabel = null;
        target.toLabel = null;
        target.fareLabel = null;
        target.fareTypeLabel = null;
        target.circle = null;
        target.line = null;
        target.moreContent = null;
        target.content = null;
        target.moreTimeLabel = null;
        target.moreFromLabel = null;
        target.moreToLabel = null;
        target.morePriceLabel = null;
        target.moreFareTypeLabel = null;
        target.moreFullPriceLabel = null;
        target.moreTransactionLabel = null;
        target.moreJourneyLabel = null;
        target.moreModeLabel = null;
    }
}
