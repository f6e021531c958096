/*
 * Static setters that fill WebActivity's handler, session and credential store; the load path
 * started in onStart reads all three, so they must be set before then.
 */
package com.obrevex.opalsense.app.activity;

import android.os.Handler;

import com.obrevex.opalsense.app.service.OpalWebClient;
import com.obrevex.opalsense.app.service.UserPreferences;

public final class WebActivityInjector {
  public static void injectHandler(WebActivity instance, Handler food) {
    instance.handler = food;
  }

  public static void injectSession(WebActivity instance, OpalWebClient food) {
    instance.session = food;
  }

  public static void injectCredentialStore(WebActivity instance, UserPreferences food) {
    instance.credentialStore = food;
  }
}
