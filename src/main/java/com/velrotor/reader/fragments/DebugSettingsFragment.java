/*
 * Shows the debug preference screen from its XML resource after the app-wide component has filled
 * the fragment's fields.
 */
package com.velrotor.reader.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.velrotor.reader.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

/** The debug settings (DebugPrefsUtil's keys): debug mode and the server address. */
public class DebugSettingsFragment extends PreferenceFragment {

    public AppPrefs appPrefs;
    public AuthenticateManager authenticateManager;
    public VolatileResources volatileResources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection goes through the hosting activity's Application, so it runs in onCreate while
        // the fragment is attached; the fields are public so the component can assign them.
        GenericComponentWrapper.Companion.getComponent(getActivity().getApplication()).inject(this);
        addPreferencesFromResource(R.xml.preferences_debug_settings);
    }
}
