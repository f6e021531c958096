/*
 * Lets code outside the class set an AppDialogFragment's package-private event bus.
 */
package com.obrevex.opalsense.app.fragment;

import com.squareup.otto.Bus;

public final class DialogFragmentInjector {
	public static void setEventBus(
			AppDialogFragment fragment, Bus eventBus) {
		fragment.eventBus = eventBus;
	}
}
