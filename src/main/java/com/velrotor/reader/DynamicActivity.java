package com.velrotor.reader;

import android.os.Bundle;

import com.velrotor.reader.core.di.app.GenericComponentWrapper;

/**
 * Base of the screens that show a stored catalog's content (its articles), with their view
 * model.
 */
public abstract class DynamicActivity extends BaseActivity {

    protected DynamicActivityViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = getViewModel(DynamicActivityViewModel.class);
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getComponent(getApplication()).inject(this);
    }
}
