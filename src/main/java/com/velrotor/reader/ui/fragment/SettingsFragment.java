package com.velrotor.reader.ui.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.velrotor.reader.R;

/**
 * The app's settings, kept in the default SharedPreferences that ReaderPreferenceUtilities reads.
 * With the argument extra_open_auto_delete the auto-delete choice opens at once.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_settings);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs only on first creation, so the choice does not pop up again after a rotation.
        // It runs here because getView() is needed.
        if (savedInstanceState == null && getArguments() != null && getArguments().getBoolean("extra_open_auto_delete", false)) {
            openAutoDelete();
        }
    }

    /** Scrolls to the auto-delete preference and opens its choice. */
    private void openAutoDelete() {
        PreferenceScreen screen = getPreferenceScreen();
        Preference autoDelete = findPreference(getString(R.string.settings_auto_delete_key));
        ListView list = getView().findViewById(android.R.id.list);
        // The preference is matched by identity to find its row. If it is not listed, nothing
        // opens.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == autoDelete) {
                list.setSelection(i);
                // Acts like a tap on that row.
                screen.onItemClick(list, null, i, 0);
                return;
            }
        }
    }
}
