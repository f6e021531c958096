/*
 * Connects MainFragment's swipeView and listView fields to the swipe_layout and list views of a
 * given layout, checking them as SwipeRefreshLayout and RecyclerView. unbind nulls both fields and
 * forgets the target; a second call throws IllegalStateException.
 */
package com.obrevex.opalsense.app.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrevex.opalsense.app.R;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  public MainFragment_ViewBinding(MainFragment target, View source) {
    this.target = target;

    target.swipeView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeView'", SwipeRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Both fields are cleared, so the fragment holds no views of the layout once unbound.
    target.swipeView = null;
    target.listView = null;
  }
}
