/*
 * Hosts one KioskGridFragment that lists the issues for the passed titles with the archive
 * enabled, under a toolbar whose navigation button closes the screen. The activity passes the
 * intent's title array on to the fragment as its arguments.
 */
package com.velrotor.reader.ui;

import android.os.Bundle;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.kioskcontent.KioskFragment;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;

/**
 * The issues of the titles a title-picker cover stands for (extra_titles, named by extra_title),
 * in a grid with the archive.
 */
public class GridActivity extends BaseActivity implements KioskFragment.OnScrolledListener {

    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_TITLES = "extra_titles";
    private static final String GRID_FRAGMENT_TAG = "grid_fragment";

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        // After a configuration change the fragment manager restores the tagged fragment. A new
        // one is added only on the first creation, so the restored grid is not replaced by a fresh
        // one that would lose its state.
        if (getSupportFragmentManager().findFragmentByTag(GRID_FRAGMENT_TAG) == null) {
            Bundle args = new Bundle();
            args.putStringArray(KioskGridFragment.TITLES, getIntent().getStringArrayExtra(EXTRA_TITLES));
            args.putBoolean(KioskGridFragment.ENABLE_ARCHIVE, true);
            args.putInt(KioskGridFragment.POSITION, 0);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.kiosk_fragment_container, KioskGridFragment.newInstance(args), GRID_FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The listener is set after onCreate, and the arrow finishes this screen rather than
        // navigating to a parent activity.
        getActionBarToolbar().setNavigationOnClickListener(v -> finish());
    }

    @Override
    public void scrollContent(int position, int scrollY, int offset) {
        // The grid screen keeps its toolbar in place.
    }
}
