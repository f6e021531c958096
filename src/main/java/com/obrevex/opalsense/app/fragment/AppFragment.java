/*
 * Base for the app's full-screen fragments: it injects dependencies in onCreate, registers with
 * the Otto bus on resume, unregisters on pause and offers a dp-to-pixel helper. Subclasses supply
 * injectDependencies, which must leave eventBus set before the fragment resumes.
 */
package com.obrevex.opalsense.app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;

import com.squareup.otto.Bus;

import com.obrevex.opalsense.app.activity.ComponentHost;

public abstract class AppFragment extends Fragment {
	Bus eventBus;

	protected String screenName;

	/**
	 * The float result is truncated, not rounded: 10 dp at density 1.5 gives 15, and 0.5 dp at
	 * density 1.5 gives 0.75, which becomes 0.
	 */
	public int dpToPx(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	public ComponentHost getAppActivity() {
		return (ComponentHost) getActivity();
	}

	public String getScreenName() {
		return screenName;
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
	public void onPause() {
		eventBus.unregister(this);

		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		eventBus.register(this);
	}

	public void onReady() {
	}

	protected abstract void injectDependencies();
}
