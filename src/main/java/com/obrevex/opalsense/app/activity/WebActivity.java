/*
 * Shows an Opal web page in a WebView using the app's logged-in session. Each onStart, and each
 * desktop or mobile menu choice, starts a worker thread that may log in through the session, then
 * posts openPage to the handler, which copies the session's cookies into the WebView and loads a
 * URL chosen by site type, page key and card index. A spinning refresh button follows page loading
 * through the loading flag, and pendingAction lets one load trigger a single follow-up step when
 * it finishes.
 */
package com.obrevex.opalsense.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.obrevex.opalsense.app.R;
import com.obrevex.opalsense.app.model.Credentials;
import com.obrevex.opalsense.app.service.OpalWebClient;
import com.obrevex.opalsense.app.service.UserPreferences;
import com.obrevex.opalsense.app.utility.ConnectivityUtils;

public class WebActivity extends BaseActivity {
  UserPreferences credentialStore;
  Handler handler;
  OpalWebClient session;

  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.webView) WebView webView;

  /**
   * Read by onCreateOptionsMenu so a menu built mid-load starts spinning at once.
   */
  boolean loading;
  /**
   * Null until onCreateOptionsMenu runs; both animation helpers check for that.
   */
  View refreshView;
  /**
   * Run by the next onPageFinished, then cleared.
   */
  Runnable pendingAction;

  // ================================= LOGIC ===============================================================

  private void openPage(boolean useMobileSite, Credentials credentials, String pageKey, int cardIndex) {
    // onDestroy nulls webView, so a page load posted after the activity is gone stops here.
    if (webView == null) {
      Log.e("WebActivity", "openPage - webview is null");
      return;
    }

    hideRefreshAnimation();

    // Wiping first leaves the WebView holding only the session's cookies, not those from an
    // earlier load.
    CookieManager.getInstance().removeAllCookie();
    session.transferCookiesToWebview(CookieManager.getInstance());

    if (useMobileSite) {
      if (session.isUnregistered()) {
        webView.loadUrl("https://transportnsw.info/tickets-opal/opal");
      } else {
        webView.loadUrl("https://transportnsw.info/tickets-opal/opal");
        if (credentials != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          pendingAction = () -> {
          };
        }
      }
    } else {
      // On the desktop branch pageKey must be non-null and unknown keys load nothing; for example
      // a registered session with topup and cardIndex 2 loads site() +
      // /registered/top-ups?cardIndex=2.
      if (pageKey.equals("topup")) {
        if (session.isUnregistered()) {
          webView.loadUrl(OpalWebClient.site() + "/unregistered/top-ups");
        } else {
          webView.loadUrl(OpalWebClient.site() + "/registered/top-ups?cardIndex=" + cardIndex);
        }
      } else if (pageKey.equals("enq")) {
        webView.loadUrl(OpalWebClient.site() + "/registered/account-enquiries/?cardIndex=" + cardIndex);
      } else if (pageKey.equals("main")) {
        if (session.isUnregistered()) {
          webView.loadUrl(OpalWebClient.site() + "/unregistered/index");
        } else {
          webView.loadUrl(OpalWebClient.site() + "/registered/index?cardIndex=" + cardIndex);
        }
      }
    }
  }

  // ================== ACTIONS ==========================================================

  private void onRefreshClicked(MenuItem item, View view) {
    // A custom action view takes the item's normal click, so the click is routed to the same
    // handler the menu uses.
    onOptionsItemSelected(item);
  }

  // ================================= LOAD ===============================================================

  private void loginAndLoad(boolean useMobileSite, String pageKey, int cardIndex) {
    Credentials credentials = null;

    try {
      // Runs on a worker thread; login happens only for the desktop site, whose pages then get the
      // session cookies.
      credentials = credentialStore.getCredentials();
      if (credentials != null) {
        if (!useMobileSite) {
          session.login(credentials, useMobileSite);
        }
      } else {
        Log.e("WebActivity", "No login information available");
      }
    } catch (Exception exception) {
      // Failures are only logged; the page still opens afterwards.
      Log.e("WebActivity", "Login failed", exception);
    }

    final Credentials finalCredentials = credentials;
    // openPage touches the WebView, so it goes through the handler instead of running on this
    // worker thread.
    handler.post(() -> openPage(useMobileSite, finalCredentials, pageKey, cardIndex));
  }

  private void loadPageInBackground(final boolean useMobileSite, final String pageKey, final int cardIndex) {
    // Each call starts a new thread.
    new Thread(() -> loginAndLoad(useMobileSite, pageKey, cardIndex)).start();
  }

  private void showRefreshAnimation() {
    loading = true;
    if (refreshView != null) {
      refreshView.startAnimation(AnimationUtils.loadAnimation(WebActivity.this, R.anim.rotate));
    }
  }

  private void hideRefreshAnimation() {
    loading = false;
    if (refreshView != null) {
      refreshView.clearAnimation();
    }
  }

  // ================================= LIFECYCLE ===============================================================

  @Override protected void injectDependencies() {
    getComponent().injectWebActivity(this);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web);
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setUserAgentString("Mozilla/5.0");
    webView.setWebChromeClient(new WebChromeClient());
    // Keeps link taps inside this WebView and drives the refresh animation from page start and
    // finish.
    webView.setWebViewClient(new PageWebViewClient());
    // An earlier WebActivity's onDestroy paused the process-wide timers.
    webView.resumeTimers();
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);

    Intent intent = getIntent();
    if (intent != null) {
      String pageKey = intent.getStringExtra("page");

      // The screen name defaults to the class name and is replaced for topup and enq before the
      // single screen view is sent; a missing page extra makes equals throw.
      analyticsTracker.setScreenName(WebActivity.class.getSimpleName());

      if (pageKey.equals("topup")) {
        setTitle("Opal Website");
        analyticsTracker.setScreenName("OpalWeb");
      } else if (pageKey.equals("enq")) {
        setTitle("Enquiry");
        analyticsTracker.setScreenName("Enquiry");
      }
    }

    analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.web, menu);
    // The refresh item must be the first item in R.menu.web.
    MenuItem refreshItem = menu.getItem(0);
    refreshItem.setActionView(R.layout.button_refresh);
    refreshView = refreshItem.getActionView();
    if (loading) {
      refreshView.startAnimation(AnimationUtils.loadAnimation(WebActivity.this, R.anim.rotate));
    }
    refreshView.setOnClickListener(view -> onRefreshClicked(refreshItem, view));
    return true;
  }

  @Override protected void onDestroy() {
    // WebView.pauseTimers is process-wide and pauses timers for every WebView in the app, not just
    // this one, until the next onCreate resumes them.
    if (webView != null) {
      webView.clearHistory();
      webView.clearCache(true);
      // Loading a blank page and pausing timers stop script still running in the page.
      webView.loadUrl("about:blank");
      webView.freeMemory();
      webView.pauseTimers();
      // Nulled so openPage calls still queued on the handler return early.
      webView = null;
    }
    super.onDestroy();
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back walks the WebView history first; only with no history left does the activity handle it.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.action_refresh) {
      webView.reload();
      return true;
    } else if (id == R.id.action_desktop_web) {
      // Both site switches reload the main page for the card_index extra, or card 0 if it is
      // absent.
      loadPageInBackground(false, "main", getIntent().getIntExtra("card_index", 0));
      return true;
    } else if (id == R.id.action_mobile_web) {
      loadPageInBackground(true, "main", getIntent().getIntExtra("card_index", 0));
      return true;
    } else if (id == android.R.id.home) {
      NavUtils.navigateUpFromSameTask(this);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override protected void onStart() {
    super.onStart();

    Intent intent = getIntent();
    if (intent != null) {
      showRefreshAnimation();
      // Reloads on every start, including a return from the background; off Wi-Fi isWifi is false,
      // so the mobile site is used.
      loadPageInBackground(!ConnectivityUtils.isWifi(this), intent.getStringExtra("page"),
          intent.getIntExtra("card_index", 0));
    }
  }

  private class PageWebViewClient extends WebViewClient {
    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Returning true after loading the URL here keeps navigation in this WebView instead of
      // handing it to a browser.
      view.loadUrl(url);
      return true;
    }

    @Override public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      hideRefreshAnimation();
      if (pendingAction != null) {
        // Cleared after running so it fires for one finished page only.
        pendingAction.run();
        pendingAction = null;
      }
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      showRefreshAnimation();
    }
  }
}
