/*
 * Shows one card's number, status, balance, zone value and last trip in an alert dialog. The
 * caller must hand over the card with setCard before the dialog starts, because onStart reads it
 * without a null check; onCreateDialog only inflates and binds the layout and records a screen
 * view, and onDestroyView releases the bindings.
 */
package com.obrevex.opalsense.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.obrevex.opalsense.app.R;
import com.obrevex.opalsense.app.model.Journey;

import org.slf4j.LoggerFactory;

public class NfcOpalDialogFragment extends AppDialogFragment {
	static {
		// The logger is created but not kept.
		LoggerFactory.getLogger("NfcOpalDialogFragment");
	}
	
	@BindView(R.id.card_number) TextView cardNumberText;
	
	@BindView(R.id.status_label) TextView statusText;
	@BindView(R.id.balance_label) TextView balanceText;
	@BindView(R.id.journey_label) TextView journeyText;
	@BindView(R.id.last_trip_label) TextView lastTripText;
	
	private Unbinder unbinder;
	
	private Journey card;
	
	Tracker tracker;
	
	@Override
	protected void injectDependencies() {
		getAppActivity().getComponent().injectNfcOpalDialogFragment(this);
	}
	
	public void setCard(Journey card) {
		this.card = card;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		View view = inflater.inflate(R.layout.dialog_nfc_opal_card, null);
		
		// onStart runs after onCreateDialog, so these bound views are ready when the fields are
		// filled.
		unbinder = ButterKnife.bind(this, view);
		
		builder.setView(view);
		builder.setPositiveButton("Close", null);
		
		AlertDialog dialog = builder.create();
		
		// Track this screen.
		getAppActivity().getTracker().setScreenName("NfcOpalDialog");
		getAppActivity().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
		
		return dialog;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		unbinder.unbind();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Here card must be non-null, and so must its note and date, or this throws
		// NullPointerException.
		cardNumberText.setText(card.getNumber());
		statusText.setText(card.getNote().toUpperCase());
		
		// Matching is on the upper-cased note with a leading space: "Card on" becomes "CARD ON"
		// and turns green, while a note of just "on" has no space and gets the light background.
		if (card.getNote().toUpperCase().contains(" ON")) {
			statusText.setBackgroundColor(getResources().getColor(R.color.fade_green));
		} else {
			statusText.setBackgroundColor(getResources().getColor(R.color.background_light));
		}
		
		// Builds the trip code, then " @ ", the date in hour:minute, AM/PM and day/month/year
		// form, then " #" and the stage.
		lastTripText.setText(card.getTripCode() + " @ " + card.getDate().toString("h:mm a d/M/y") + " #" + card.getStage());
		journeyText.setText(Integer.toString(card.getZone()));
		// Unlike the drawer rows, no currency sign is shown. The balance must have at most two
		// decimals, or setScale throws.
		balanceText.setText(card.getBalance().setScale(2).toPlainString());
	}
}
