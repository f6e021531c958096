package com.obrevex.opalsense.app.fragment;

import c.b.a.b_2;

/**
 * Fills the package-private eventBus. Must run before the fragment first resumes.
 */
public final class FragmentInjector {
	public static void setEventBus(AppFragment fragment, b_2 eventBus) {
		fragment.eventBus = eventBus;
	}
}
