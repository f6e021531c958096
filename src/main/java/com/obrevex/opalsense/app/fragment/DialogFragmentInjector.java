package com.obrevex.opalsense.app.fragment;

import c.b.a.b_2;

/**
 * Sets the package-private eventBus from outside the package. Must run before the dialog first
 * resumes.
 */
public final class DialogFragmentInjector {
	public static void setEventBus(
			AppDialogFragment fragment, b_2 eventBus) {
		fragment.eventBus = eventBus;
	}
}
