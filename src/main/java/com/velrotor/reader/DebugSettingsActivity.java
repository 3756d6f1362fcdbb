package com.velrotor.reader;

import android.os.Bundle;

import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.fragments.DebugSettingsFragment;

/** Hosts DebugSettingsFragment. */
public class DebugSettingsActivity extends BaseActivity {

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.debug_settings_title);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new DebugSettingsFragment())
                    .commit();
        }
    }
}
