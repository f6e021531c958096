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

/**
 * There is one member-injection method per activity or fragment, and each one fills the fields of
 * the instance passed in. A new class that needs injection needs its own method here, called from
 * its injectDependencies or an equivalent hook.
 */
public interface ActivityComponent {
  WelcomeFragment legacy_injectWelcomeFragment(WelcomeFragment welcomeFragment);

  NfcOpalDialogFragment legacy_injectNfcOpalDialogFragment(NfcOpalDialogFragment fragment);

  SettingsActivity legacy_injectSettingsActivity(SettingsActivity settingsActivity);

  LoginDialogFragment legacy_injectLoginDialogFragment(LoginDialogFragment fragment);

  MainFragment legacy_injectMainFragment(MainFragment fragment);

  NewVersionDialogFragment legacy_injectNewVersionDialogFragment(NewVersionDialogFragment fragment);

  MainActivity legacy_injectMainActivity(MainActivity mainActivity);

  NavigationDrawerFragment legacy_injectNavigationDrawerFragment(NavigationDrawerFragment fragment);

  AboutDialogFragment legacy_injectAboutDialogFragment(AboutDialogFragment fragment);

  DownloadDialogFragment legacy_injectDownloadDialogFragment(DownloadDialogFragment fragment);

  WebActivity legacy_injectWebActivity(WebActivity webActivity);

  DonateDialogFragment legacy_injectDonateDialogFragment(DonateDialogFragment fragment);
}
