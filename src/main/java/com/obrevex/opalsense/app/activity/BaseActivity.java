/*
 * Common base for the app's activities: it builds the injection component on demand, has
 * subclasses inject themselves in onCreate, and keeps the event bus registered only between
 * onResume and onPause. It also tracks whether instance state has been saved, so delayed work and
 * the login dialog avoid fragment transactions after onSaveInstanceState, with queued work
 * replayed on the next onResume.
 */
package com.obrevex.opalsense.app.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.Tracker;
import com.obrevex.opalsense.app.OpalSenseApp;
import com.obrevex.opalsense.app.fragment.AppFragment;
import com.obrevex.opalsense.app.fragment.LoginDialogFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements ComponentHost {
  com.squareup.otto.Bus bus;
  Tracker analyticsTracker;
  protected ActivityComponent component;
  /**
   * True from onSaveInstanceState until the next onResume.
   */
  private boolean stateSaved = false;
  private boolean created = false;
  /**
   * Each entry posts its action to the handler it was queued with; drained and cleared in
   * onResume.
   */
  private List<Runnable> pendingActions = new ArrayList<>();

  public void registerFragment(AppFragment fragment) {
  }

  // Runs the action now, or queues it for the next onResume once the instance state has been saved.
  private void runWhenResumed(Handler handler, Runnable action) {
    if (stateSaved) {
      pendingActions.add(() -> handler.post(action));
    } else {
      action.run();
    }
  }

  public static void showLoginFragment(FragmentManager fragmentManager,
      android.content.DialogInterface.OnDismissListener dismissListener) {
    FragmentTransaction ft = fragmentManager.beginTransaction();
    // A dialog already tagged login_dialog means one is attached, so the call returns without
    // showing another.
    if (fragmentManager.findFragmentByTag("login_dialog") != null) {
      return;
    }
    ft.addToBackStack(null);

    final LoginDialogFragment loginFragment = new LoginDialogFragment();
    loginFragment.setDismissListener(dismissListener);
    loginFragment.show(ft, "login_dialog");
  }

  public void postDelayedWhenResumed(Handler handler, final Runnable action, final int milliseconds) {
    // The saved-state check happens when the delay ends: posted for 500 ms with state saved at 200
    // ms, the action is queued at 500 ms and posted again on the next onResume.
    handler.postDelayed(() -> runWhenResumed(handler, action), milliseconds);
  }

  @Override public Tracker getTracker() {
    return analyticsTracker;
  }

  @Override public boolean isCreated() {
    return created;
  }

  @Override public ActivityComponent getComponent() {
    // Built once per activity and cached; it joins the application's component with an
    // ActivityModule for this activity.
    if (component == null) {
      final OpalSenseApp application = (OpalSenseApp) getApplication();

      AppComponentImpl.Builder builder = AppComponentImpl.builder();
      builder.setAppModule(application.getAppComponent());
      builder.setLegacyModule(new ActivityModule(this));
      component = builder.build();
    }
    return component;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // onResume and onPause use bus, so it must be set by the time this returns.
    injectDependencies();

    created = true;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  @Override protected void onPause() {
    super.onPause();

    bus.unregister(this);
  }

  @Override protected void onResume() {
    super.onResume();

    bus.register(this);

    // Cleared before the queue is drained so anything the queued actions trigger runs directly
    // instead of being queued again.
    stateSaved = false;
    for (Runnable r : pendingActions) {
      r.run();
    }
    pendingActions.clear();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    stateSaved = true;
  }

  protected abstract void injectDependencies();

  @Override public void showLoginDialog(android.content.DialogInterface.OnDismissListener dismissListener) {
    // After onSaveInstanceState the dialog's commit would throw, so the request is dropped and
    // this path never calls the dismiss listener.
    if (!stateSaved) {
      BaseActivity.showLoginFragment(getFragmentManager(), dismissListener);
    }
  }
}
