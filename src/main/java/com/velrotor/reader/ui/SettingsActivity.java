/*
 * Hosts the settings preference screen under a toolbar whose up button acts as back, with a custom
 * exit animation. The SettingsFragment is added only on first creation and receives the
 * "extra_open_auto_delete" flag from the intent, defaulting to false. On recreation the fragment
 * manager restores the fragment itself.
 */
package com.velrotor.reader.ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.fragment.SettingsFragment;
import com.velrotor.reader.utilities.ActivityUtility;

public class SettingsActivity extends BaseActivity {

    @Override
    public boolean getShowFloatingAudioView() {
        // The floating audio view is hidden on this screen.
        return false;
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getComponent(getApplication()).inject(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed so that these animations replace the default transition
        // of the closing activity.
        overridePendingTransition(R.anim.b, R.anim.d);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.n);

        Toolbar toolbar = getActionBarToolbar();
        getSupportActionBar().setTitle(R.string.J2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Adding the fragment on every creation would stack a second one on top of the fragment
        // the framework restores.
        if (savedInstanceState == null) {
            PreferenceFragment mPrefFragment = new SettingsFragment();
            Bundle args = new Bundle();
            args.putBoolean("extra_open_auto_delete",
                    ActivityUtility.getBooleanExtra(getIntent(), savedInstanceState, "extra_open_auto_delete", false));
            mPrefFragment.setArguments(args);

            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.O0, mPrefFragment)
                    .commit();
        }
    }
}
