/*
 * ButterKnife binding for WebActivity: the constructor finds toolbar and webView in the source
 * view, failing if either is missing or of the wrong type, and unbind nulls them again.
 */
package com.obrevex.opalsense.app.activity;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrevex.opalsense.app.R;

public class WebActivity_ViewBinding implements Unbinder {
  private WebActivity target;

  public WebActivity_ViewBinding(WebActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    WebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind throws instead of running again.
    this.target = null;

    target.toolbar = null;
    target.webView = null;
  }
}
