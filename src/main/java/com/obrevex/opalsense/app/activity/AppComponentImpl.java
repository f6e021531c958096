/*
 * Implements ActivityComponent by filling dependency fields on activities and fragments from one
 * AppComponent supplied through Builder. Each public inject method forwards to a private helper.
 * The helper reads every dependency from appModule at call time, rejects a null with
 * Preconditions.checkNotNull, and passes it to a static setter on an injector class, then returns
 * the same instance. Fragments receive the event bus first through FragmentInjector or
 * DialogFragmentInjector before their own fields, while MainActivity and WebActivity take the bus
 * and analytics tracker through BaseActivityInjector. A component can only be made through
 * Builder.setAppModule followed by build.
 */
package com.obrevex.opalsense.app.activity;

import com.obrevex.opalsense.app.AppComponent;
import com.obrevex.opalsense.app.fragment.AboutDialogFragment;
import com.obrevex.opalsense.app.fragment.DialogFragmentInjector;
import com.obrevex.opalsense.app.fragment.DonateDialogFragment;
import com.obrevex.opalsense.app.fragment.DownloadDialogFragment;
import com.obrevex.opalsense.app.fragment.DownloadDialogFragmentInjector;
import com.obrevex.opalsense.app.fragment.FragmentInjector;
import com.obrevex.opalsense.app.fragment.LoginDialogFragment;
import com.obrevex.opalsense.app.fragment.LoginDialogFragmentInjector;
import com.obrevex.opalsense.app.fragment.MainFragment;
import com.obrevex.opalsense.app.fragment.MainFragmentInjector;
import com.obrevex.opalsense.app.fragment.NavigationDrawerFragment;
import com.obrevex.opalsense.app.fragment.NavigationDrawerFragmentInjector;
import com.obrevex.opalsense.app.fragment.NewVersionDialogFragment;
import com.obrevex.opalsense.app.fragment.NewVersionDialogFragmentInjector;
import com.obrevex.opalsense.app.fragment.NfcOpalDialogFragment;
import com.obrevex.opalsense.app.fragment.NfcOpalDialogFragmentInjector;
import com.obrevex.opalsense.app.fragment.WelcomeFragment;

import dagger.internal.Preconditions;

public final class AppComponentImpl implements ActivityComponent {
  /**
   * Sole source of every injected value; nothing is cached here, so each injection asks the module
   * again and gets whatever its getters return at that moment.
   */
  private final AppComponent appModule;

  /**
   * Private so instances come only from Builder.build, which has already checked that the module
   * is set.
   */
  private AppComponentImpl(AppComponent appModuleParam) {

    this.appModule = appModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Plain fragments take the bus through FragmentInjector, whereas dialog fragments use
   * DialogFragmentInjector, so the right helper depends on the fragment's base type.
   */
  private WelcomeFragment injectWelcomeFragment2(WelcomeFragment instance) {
    FragmentInjector.setEventBus(instance, Preconditions.checkNotNull(appModule.getBus(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * If getTracker returns null, checkNotNull throws NullPointerException with the given message
   * after the bus has already been set, leaving the fragment partly injected.
   */
  private NfcOpalDialogFragment injectNfcOpalDialogFragment2(NfcOpalDialogFragment instance) {
    DialogFragmentInjector.setEventBus(instance, Preconditions.checkNotNull(appModule.getBus(), "Cannot return null from a non-@Nullable component method"));
    NfcOpalDialogFragmentInjector.injectTracker(instance, Preconditions.checkNotNull(appModule.getTracker(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Field names and module getters differ here: the credential store comes from getPreferences,
   * the settings store from getDataService and the sync service from getEngagementTracker, so
   * changing one getter's return changes what the matching field receives.
   */
  private SettingsActivity injectSettingsActivity2(SettingsActivity instance) {
    SettingsActivityInjector.injectCredentialStore(instance, Preconditions.checkNotNull(appModule.getPreferences(), "Cannot return null from a non-@Nullable component method"));
    SettingsActivityInjector.injectSettingsStore(instance, Preconditions.checkNotNull(appModule.getDataService(), "Cannot return null from a non-@Nullable component method"));
    SettingsActivityInjector.injectSyncService(instance, Preconditions.checkNotNull(appModule.getEngagementTracker(), "Cannot return null from a non-@Nullable component method"));
    SettingsActivityInjector.injectTracker(instance, Preconditions.checkNotNull(appModule.getTracker(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Order matters only on failure: the bus goes in first, then preferences, then the data service,
   * and a null from a later getter leaves the earlier fields set.
   */
  private LoginDialogFragment injectLoginDialogFragment2(LoginDialogFragment instance) {
    DialogFragmentInjector.setEventBus(instance, Preconditions.checkNotNull(appModule.getBus(), "Cannot return null from a non-@Nullable component method"));
    LoginDialogFragmentInjector.injectPreferences(instance, Preconditions.checkNotNull(appModule.getPreferences(), "Cannot return null from a non-@Nullable component method"));
    LoginDialogFragmentInjector.injectApiService(instance, Preconditions.checkNotNull(appModule.getDataService(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Uses the same getters as the navigation drawer for preferences and the data service, plus the
   * engagement tracker, after the bus.
   */
  private MainFragment injectMainFragment2(MainFragment instance) {
    FragmentInjector.setEventBus(instance, Preconditions.checkNotNull(appModule.getBus(), "Cannot return null from a non-@Nullable component method"));
    MainFragmentInjector.injectApiService(instance, Preconditions.checkNotNull(appModule.getDataService(), "Cannot return null from a non-@Nullable component method"));
    MainFragmentInjector.injectPreferences(instance, Preconditions.checkNotNull(appModule.getPreferences(), "Cannot return null from a non-@Nullable component method"));
    MainFragmentInjector.injectEngagementTracker(instance, Preconditions.checkNotNull(appModule.getEngagementTracker(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private NewVersionDialogFragment injectNewVersionDialogFragment2(
      NewVersionDialogFragment instance) {
    DialogFragmentInjector.setEventBus(instance, Preconditions.checkNotNull(appModule.getBus(), "Cannot return null from a non-@Nullable component method"));
    NewVersionDialogFragmentInjector.injectTracker(instance, Preconditions.checkNotNull(appModule.getTracker(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The fields shared by all activities go in first through BaseActivityInjector, then the
   * MainActivity ones. For example, if getHandler returns null, the bus, analytics tracker,
   * credential store and settings store are already set when the exception propagates.
   */
  private MainActivity injectMainActivity2(MainActivity instance) {
    BaseActivityInjector.injectBus(instance, Preconditions.checkNotNull(appModule.getBus(), "Cannot return null from a non-@Nullable component method"));
    BaseActivityInjector.injectAnalyticsTracker(instance, Preconditions.checkNotNull(appModule.getTracker(), "Cannot return null from a non-@Nullable component method"));
    MainActivityInjector.injectCredentialStore(instance, Preconditions.checkNotNull(appModule.getPreferences(), "Cannot return null from a non-@Nullable component method"));
    MainActivityInjector.injectSettingsStore(instance, Preconditions.checkNotNull(appModule.getDataService(), "Cannot return null from a non-@Nullable component method"));
    MainActivityInjector.injectHandler(instance, Preconditions.checkNotNull(appModule.getHandler(), "Cannot return null from a non-@Nullable component method"));
    MainActivityInjector.injectSyncService(instance, Preconditions.checkNotNull(appModule.getEngagementTracker(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private NavigationDrawerFragment injectNavigationDrawerFragment2(
      NavigationDrawerFragment instance) {
    FragmentInjector.setEventBus(instance, Preconditions.checkNotNull(appModule.getBus(), "Cannot return null from a non-@Nullable component method"));
    NavigationDrawerFragmentInjector.injectPreferences(instance, Preconditions.checkNotNull(appModule.getPreferences(), "Cannot return null from a non-@Nullable component method"));
    NavigationDrawerFragmentInjector.injectApiService(instance, Preconditions.checkNotNull(appModule.getDataService(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private AboutDialogFragment injectAboutDialogFragment2(AboutDialogFragment instance) {
    DialogFragmentInjector.setEventBus(instance, Preconditions.checkNotNull(appModule.getBus(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private DownloadDialogFragment injectDownloadDialogFragment2(DownloadDialogFragment instance) {
    DialogFragmentInjector.setEventBus(instance, Preconditions.checkNotNull(appModule.getBus(), "Cannot return null from a non-@Nullable component method"));
    DownloadDialogFragmentInjector.injectApiService(instance, Preconditions.checkNotNull(appModule.getDataService(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Like MainActivity, the shared bus and analytics tracker are set first; the session field is
   * filled from getOpalWebClient and the handler from the same getHandler used for MainActivity.
   */
  private WebActivity injectWebActivity2(WebActivity instance) {
    BaseActivityInjector.injectBus(instance, Preconditions.checkNotNull(appModule.getBus(), "Cannot return null from a non-@Nullable component method"));
    BaseActivityInjector.injectAnalyticsTracker(instance, Preconditions.checkNotNull(appModule.getTracker(), "Cannot return null from a non-@Nullable component method"));
    WebActivityInjector.injectSession(instance, Preconditions.checkNotNull(appModule.getOpalWebClient(), "Cannot return null from a non-@Nullable component method"));
    WebActivityInjector.injectCredentialStore(instance, Preconditions.checkNotNull(appModule.getPreferences(), "Cannot return null from a non-@Nullable component method"));
    WebActivityInjector.injectHandler(instance, Preconditions.checkNotNull(appModule.getHandler(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private DonateDialogFragment injectDonateDialogFragment2(DonateDialogFragment instance) {
    DialogFragmentInjector.setEventBus(instance, Preconditions.checkNotNull(appModule.getBus(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Each public method only forwards to its private helper and returns the object it was given,
   * already filled, so callers can use the result or ignore it.
   */
  @Override
  public WelcomeFragment injectWelcomeFragment(WelcomeFragment instance) {
    return injectWelcomeFragment2(instance);
  }

  @Override
  public NfcOpalDialogFragment injectNfcOpalDialogFragment(NfcOpalDialogFragment instance) {
    return injectNfcOpalDialogFragment2(instance);
  }

  @Override
  public SettingsActivity injectSettingsActivity(SettingsActivity instance) {
    return injectSettingsActivity2(instance);
  }

  @Override
  public LoginDialogFragment injectLoginDialogFragment(LoginDialogFragment instance) {
    return injectLoginDialogFragment2(instance);
  }

  @Override
  public MainFragment injectMainFragment(MainFragment instance) {
    return injectMainFragment2(instance);
  }

  @Override
  public NewVersionDialogFragment injectNewVersionDialogFragment(NewVersionDialogFragment instance) {
    return injectNewVersionDialogFragment2(instance);
  }

  @Override
  public MainActivity injectMainActivity(MainActivity instance) {
    return injectMainActivity2(instance);
  }

  @Override
  public NavigationDrawerFragment injectNavigationDrawerFragment(
      NavigationDrawerFragment instance) {
    return injectNavigationDrawerFragment2(instance);
  }

  @Override
  public AboutDialogFragment injectAboutDialogFragment(AboutDialogFragment instance) {
    return injectAboutDialogFragment2(instance);
  }

  @Override
  public DownloadDialogFragment injectDownloadDialogFragment(DownloadDialogFragment instance) {
    return injectDownloadDialogFragment2(instance);
  }

  @Override
  public WebActivity injectWebActivity(WebActivity instance) {
    return injectWebActivity2(instance);
  }

  @Override
  public DonateDialogFragment injectDonateDialogFragment(DonateDialogFragment instance) {
    return injectDonateDialogFragment2(instance);
  }

  /**
   * Collects the one required module before a component can exist; without setAppModule, build
   * refuses to construct anything.
   */
  public static final class Builder {
    private AppComponent appModule;

    private Builder() {
    }

    public Builder setAppModule(AppComponent appModule) {
      // A null argument fails here at once with NullPointerException, rather than later in build.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    @Deprecated
    public Builder setLegacyModule(ActivityModule activityModule) {
      Preconditions.checkNotNull(activityModule);
      return this;
    }

    public ActivityComponent build() {
      // Throws IllegalStateException naming AppComponent when setAppModule was never called, so a
      // component never holds a null module.
      Preconditions.checkBuilderRequirement(appModule, AppComponent.class);
      // Each call creates a new component, and all components built from one Builder share the
      // same module.
      return new AppComponentImpl(appModule);
    }
  }
}
