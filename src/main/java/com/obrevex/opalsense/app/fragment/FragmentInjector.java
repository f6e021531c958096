/*
 * Sets an AppFragment's package-private event bus from outside its class.
 */
package com.obrevex.opalsense.app.fragment;

import com.squareup.otto.Bus;

public final class FragmentInjector {
	public static void setEventBus(AppFragment fragment, Bus eventBus) {
		fragment.eventBus = eventBus;
	}
}
