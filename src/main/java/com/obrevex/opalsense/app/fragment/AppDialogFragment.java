/*
 * Base for the app's dialog fragments that ties an Otto event bus to the fragment lifecycle and
 * passes dismissal on to an optional listener. onCreate asks the subclass to inject dependencies,
 * and that must leave the bus set before onResume registers the fragment; onPause unregisters it,
 * so bus events reach the dialog only while it is resumed.
 */
package com.obrevex.opalsense.app.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.squareup.otto.Bus;

import com.obrevex.opalsense.app.activity.ComponentHost;

public abstract class AppDialogFragment extends DialogFragment {
	/**
	 * Package-private so DialogFragmentInjector can assign it; if it is still null at onResume,
	 * register throws NullPointerException.
	 */
	Bus eventBus;
	protected DialogInterface.OnDismissListener dismissListener;

	public ComponentHost getAppActivity() {
		return (ComponentHost) getActivity();
	}

	/**
	 * Sets a listener that is notified when the dialog is dismissed.
	 */
	public void setDismissListener(
			DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		injectDependencies();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
	}

	@Override
	public void onPause() {
		this.eventBus.unregister(this);

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		this.eventBus.register(this);
	}

	protected abstract void injectDependencies();
}
