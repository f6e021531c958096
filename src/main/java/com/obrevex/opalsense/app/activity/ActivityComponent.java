/*
 * Declares the injection entry points for the app's screens: one method per activity or fragment
 * type, each taking the instance to fill and returning that same type. BaseActivity.getComponent
 * builds an implementation lazily for each activity, and each screen calls its own method from
 * injectDependencies during onCreate, as WebActivity does with injectWebActivity.
 */
package com.obrevex.opalsense.app.activity;

import com.obrevex.opalsense.app.fragment.AboutDialogFragment;
import com.obrevex.opalsense.app.fragment.DonateDialogFragment;
import com.obrevex.opalsense.app.fragment.DownloadDialogFragment;
import com.obrevex.opalsense.app.fragment.LoginDialogFragment;
import com.obrevex.opalsense.app.fragment.MainFragment;
import com.obrevex.opalsense.app.fragment.NavigationDrawerFragment;
import com.obrevex.opalsense.app.fragment.NewVersionDialogFragment;
import com.obrevex.opalsense.app.fragment.NfcOpalDialogFragment;
import com.obrevex.opalsense.app.fragment.WelcomeFragment;

public interface ActivityComponent {
  WelcomeFragment injectWelcomeFragment(WelcomeFragment welcomeFragment);

  NfcOpalDialogFragment injectNfcOpalDialogFragment(NfcOpalDialogFragment fragment);

  SettingsActivity injectSettingsActivity(SettingsActivity settingsActivity);

  LoginDialogFragment injectLoginDialogFragment(LoginDialogFragment fragment);

  MainFragment injectMainFragment(MainFragment fragment);

  NewVersionDialogFragment injectNewVersionDialogFragment(NewVersionDialogFragment fragment);

  MainActivity injectMainActivity(MainActivity mainActivity);

  NavigationDrawerFragment injectNavigationDrawerFragment(NavigationDrawerFragment fragment);

  AboutDialogFragment injectAboutDialogFragment(AboutDialogFragment fragment);

  DownloadDialogFragment injectDownloadDialogFragment(DownloadDialogFragment fragment);

  /**
   * Reached from WebActivity.injectDependencies inside BaseActivity.onCreate, which is before
   * onStart begins a page load.
   */
  WebActivity injectWebActivity(WebActivity webActivity);

  DonateDialogFragment injectDonateDialogFragment(DonateDialogFragment fragment);
}
