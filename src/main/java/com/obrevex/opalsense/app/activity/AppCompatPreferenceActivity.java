package com.obrevex.opalsense.app.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.a_2;
import androidx.appcompat.app.g_2;
import androidx.appcompat.widget.Toolbar;

import com.obrevex.opalsense.app.R;

/**
 * A {@link android.preference.PreferenceActivity} that routes its content and lifecycle through an
 * AppCompat delegate so that it can show a toolbar.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    private g_2 toolbarDelegate;

    /**
     * The delegate is created on first use and reused for the life of the activity.
     */
    private g_2 getDelegate() {
        if (toolbarDelegate == null) {
            toolbarDelegate = g_2.g(this, null);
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
        getDelegate().d(view, params);
    }

    public a_2 getSupportActionBar() {
        return getDelegate().n();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().E(toolbar);
    }

    @Override public MenuInflater getMenuInflater() {
        return getDelegate().m();
    }

    @Override public void invalidateOptionsMenu() {
        getDelegate().p();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().q(newConfig);
    }

    /**
     * Both delegate setup calls must happen before super.onCreate, which may already inflate or
     * set content.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        getDelegate().o();
        getDelegate().r(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override protected void onDestroy() {
        // On teardown the platform goes first and the delegate second, the reverse of onCreate.
        super.onDestroy();
        getDelegate().s();
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().t(savedInstanceState);
    }

    @Override protected void onPostResume() {
        super.onPostResume();
        getDelegate().u();
    }

    @Override protected void onStop() {
        super.onStop();
        getDelegate().x();
    }

    @Override protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().G(title);
    }

    /**
     * The requested layout is wrapped in settings_toolbar. That wrapper must contain a Toolbar
     * with id toolbar and a FrameLayout with id content. The requested layout is inflated into the
     * content frame, and then the wrapper is set as the content.
     */
    @Override public void setContentView(int layoutResID) {
        getDelegate().B(layoutResID);

        View view = getLayoutInflater().inflate(R.layout.settings_toolbar, null);
        setSupportActionBar((Toolbar)view.findViewById(R.id.toolbar));
        getSupportActionBar().s(true);

        FrameLayout content = (FrameLayout)view.findViewById(R.id.content);
        getLayoutInflater().inflate(layoutResID, content, true);

        // This calls the View overload, which goes to the delegate, so there is no recursion into
        // this method.
        setContentView(view);
    }

    @Override public void setContentView(View view) {
        getDelegate().C(view);
    }

    @Override public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().D(view, params);
    }
}
