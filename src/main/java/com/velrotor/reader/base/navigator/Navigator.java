package com.velrotor.reader.base.navigator;

import android.app.Application;
import android.content.Intent;

/**
 * Opens the app's screens from code that holds no activity (view models, drawer items, services).
 * The base layer names the screens by class, since they live in the app layer above it.
 */
public class Navigator {

    /**
     * Class names are plain strings, so renaming one of these activities breaks the call only at
     * runtime, not at compile time.
     */
    static final String SETTINGS = "com.velrotor.reader.ui.SettingsActivity";
    static final String AUDIO_UNIVERSE = "com.velrotor.reader.audio.universe.AudioUniverseActivity";
    static final String PODCAST_OVERVIEW = "com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity";
    public static final String EXTRA_PODCAST_ID = "extra_podcast_id";

    private final Application application;

    public Navigator(Application application) {
        this.application = application;
    }

    public void openSettings() {
        start(intent(SETTINGS));
    }

    /** The audio universe with all podcasts. */
    public void openPodcasts() {
        start(intent(AUDIO_UNIVERSE));
    }

    /**
     * Starts the same screen as openPodcasts().
     */
    public void openAudioUniverse() {
        start(intent(AUDIO_UNIVERSE));
    }

    /** One podcast's episodes. */
    public void openPodcast(String podcastId) {
        // The overview screen receives the id under EXTRA_PODCAST_ID.
        start(intent(PODCAST_OVERVIEW).putExtra(EXTRA_PODCAST_ID, podcastId));
    }

    private Intent intent(String className) {
        return new Intent().setClassName(application, className);
    }

    private void start(Intent intent) {
        // NEW_TASK is needed because an Application context, not an activity, starts the screen.
        application.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
