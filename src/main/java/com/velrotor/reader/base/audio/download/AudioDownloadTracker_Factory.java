/*
 * Builds an AudioDownloadTracker around the DownloadManager its provider returns on each get().
 * Nothing is cached, so every get() yields a new tracker. Trackers still share a manager whenever
 * the provider returns the same one.
 */
package com.velrotor.reader.base.audio.download;

import com.google.android.exoplayer2.offline.DownloadManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioDownloadTracker_Factory implements Factory<AudioDownloadTracker> {
  private final Provider<DownloadManager> downloadManagerProvider;

  public AudioDownloadTracker_Factory(Provider<DownloadManager> downloadManagerProvider) {
    this.downloadManagerProvider = downloadManagerProvider;
  }

  @Override
  public AudioDownloadTracker get() {
    return newInstance(downloadManagerProvider.get());
  }

  public static AudioDownloadTracker_Factory create(
      Provider<DownloadManager> downloadManagerProvider) {
    return new AudioDownloadTracker_Factory(downloadManagerProvider);
  }

  public static AudioDownloadTracker newInstance(DownloadManager downloadManager) {
    return new AudioDownloadTracker(downloadManager);
  }
}
