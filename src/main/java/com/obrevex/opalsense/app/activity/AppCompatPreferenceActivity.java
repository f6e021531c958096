/*
 * Gives a framework PreferenceActivity an AppCompat toolbar by forwarding content, menu, title and
 * lifecycle calls to a lazily created AppCompatDelegate. setContentView(int) wraps the preference
 * layout in a toolbar layout, makes that toolbar the support action bar with an up arrow, and
 * hands the wrapped view to the delegate.
 */
package com.obrevex.opalsense.app.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.obrevex.opalsense.app.R;

/**
 * A {@link android.preference.PreferenceActivity} that routes its content and lifecycle through an
 * AppCompat delegate so that it can show a toolbar.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    /**
     * Created on first use by getDelegate; every override below goes through that accessor, so
     * none of them sees it null.
     */
    private AppCompatDelegate toolbarDelegate;

    private AppCompatDelegate getDelegate() {
        if (toolbarDelegate == null) {
            // The null callback gives the delegate no AppCompatCallback to report action-mode
            // events to.
            toolbarDelegate = AppCompatDelegate.create(this, null);
        }
        return toolbarDelegate;
    }

    /**
     * Support library version of {@link PreferenceActivity#addContentView(View, ViewGroup.LayoutParams)}.
     *
     * @param view   The desired content to display.
     * @param params Layout parameters for the view.
     */
    @Override public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    @Override public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // installViewFactory and the delegate's onCreate must come before super.onCreate so the
        // AppCompat view factory is in place before anything is inflated.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override protected void onDestroy() {
        // For teardown the framework runs first and the delegate follows, the reverse of
        // onCreate's order.
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    @Override public void setContentView(int layoutResID) {
        // The delegate first receives the bare layout; the last line of this method replaces that
        // content with the toolbar wrapper.
        getDelegate().setContentView(layoutResID);

        View view = getLayoutInflater().inflate(R.layout.settings_toolbar, null);
        setSupportActionBar((Toolbar)view.findViewById(R.id.toolbar));
        // getSupportActionBar is non-null here only because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FrameLayout content = (FrameLayout)view.findViewById(R.id.content);
        // Attaching to content puts the preference layout inside the wrapper's FrameLayout,
        // alongside the toolbar.
        getLayoutInflater().inflate(layoutResID, content, true);

        // Resolves to setContentView(View), so the delegate ends up holding the wrapper rather
        // than the bare layout.
        setContentView(view);
    }

    @Override public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }
}
