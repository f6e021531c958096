/*
 * A grow-only pool of views built on demand by a Factory and reused across rebuilds. obtain hands
 * views out in creation order, and recycleAll detaches them and rewinds the counter. Callers are
 * expected to call recycleAll before filling a container again, so the same views come back in the
 * same order.
 */
package com.obrevex.opalsense.app.utility;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the views it has created so they can be handed out again after recycleAll.
 */
public class ViewRecycler<T extends View> {

    public interface Factory<T> {
        T create();
    }

    private final Factory<T> factory;
    private final List<T> views = new ArrayList<>();
    /**
     * Index of the next view to hand out; every view below this index is in use.
     */
    private int inUse = 0;

    public ViewRecycler(Factory<T> factory) {
        this.factory = factory;
    }

    /**
     * Returns a free view, creating one through the factory when none is left, and marks it in use.
     */
    public T obtain() {
        // A new view is created only when all existing ones are out. For example, with 3 views
        // after recycleAll, three calls return views 0, 1 and 2, and the fourth call creates a new
        // one.
        if (inUse == views.size()) {
            views.add(factory.create());
        }
        return views.get(inUse++);
    }

    /**
     * Frees every view and removes each one from its parent, so it can be added elsewhere.
     */
    public void recycleAll() {
        for (T view : views) {
            // Views that were never attached, or whose parent is not a ViewGroup, are left as they
            // are.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        // The list is kept, so the views are reused rather than built again.
        inUse = 0;
    }
}
