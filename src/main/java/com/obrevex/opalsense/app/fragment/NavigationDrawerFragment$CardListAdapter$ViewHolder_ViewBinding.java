/*
 * Binds the four text labels of a drawer card row to the holder's fields, and clears them again on
 * unbind.
 */
package com.obrevex.opalsense.app.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrevex.opalsense.app.R;

public class NavigationDrawerFragment$CardListAdapter$ViewHolder_ViewBinding implements Unbinder {
	private NavigationDrawerFragment.CardListAdapter.ViewHolder target;
	
	public NavigationDrawerFragment$CardListAdapter$ViewHolder_ViewBinding(NavigationDrawerFragment.CardListAdapter.ViewHolder target, View source) {
		this.target = target;
		
		// Each lookup throws, naming the field, if the row layout lacks that id or the view found
		// is not a TextView.
		target.cardNameLabel = Utils.findRequiredViewAsType(source, R.id.card_name_label, "field 'cardNameLabel'", TextView.class);
		target.balanceLabel = Utils.findRequiredViewAsType(source, R.id.balance_label, "field 'balanceLabel'", TextView.class);
		target.typeLabel = Utils.findRequiredViewAsType(source, R.id.type_label, "field 'typeLabel'", TextView.class);
		target.numberLabel = Utils.findRequiredViewAsType(source, R.id.number_label, "field 'numberLabel'", TextView.class);
	}
	
	@Override
	public void unbind() {
		NavigationDrawerFragment.CardListAdapter.ViewHolder target = this.target;
		
		// unbind works once per binding; a second call throws because target has already been
		// cleared.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		
		this.target = null;
		
		target.cardNameLabel = null;
		target.balanceLabel = null;
		target.typeLabel = null;
		target.numberLabel = null;
	}
}
