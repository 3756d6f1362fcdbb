/*
 * Loads the app's channel videos once in onCreate and shows them as a vertical list of cards. The
 * load runs on the io scheduler, and the spinner stays on until a result or an error arrives on
 * the main thread. onDestroy disposes the subscription so that no callback reaches a destroyed
 * activity.
 */
package com.velrotor.reader.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * All videos of the app's YouTube channel as cards, newest first; a tap opens the video dialog.
 */
public class YoutubeOverviewActivity extends BaseActivity {

    /**
     * The running load. It is kept only so that onDestroy can cancel it.
     */
    private Disposable mLoading;

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_overview);
        final RecyclerView list = findViewById(R.id.youtube_overview_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        setSpinnerState(true);
        // A null channel id makes the loader use the app's own channel. The loader already turns
        // network and JSON errors into an empty list, so a failed request ends on the success path
        // and shows no cards.
        mLoading = Single.fromCallable(() -> new YoutubeContentLoader().load(null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    setSpinnerState(false);
                    list.setAdapter(new YoutubeContentAdapter(this, items));
                }, e -> setSpinnerState(false));
    }

    @Override
    protected void onDestroy() {
        if (mLoading != null) {
            mLoading.dispose();
        }
        super.onDestroy();
    }
}
