/*
 * Static setters for AudioDownloadService's three injected fields. The download manager must be
 * set before DownloadService.onCreate runs, because getDownloadManager() force-unwraps the field
 * and throws on null.
 */
package com.velrotor.reader.base.audio.download;

import com.google.android.exoplayer2.offline.DownloadManager;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;

/**
 * Assigns the fields directly, so they stay non-private.
 */
public final class AudioDownloadService_MembersInjector {
  public static void injectDownloadManager(AudioDownloadService instance, DownloadManager downloadManager) {
    instance.downloadManager = downloadManager;
  }

  public static void injectAudioPlayerHelper(AudioDownloadService instance, AudioPlayerHelper audioPlayerHelper) {
    instance.audioPlayerHelper = audioPlayerHelper;
  }

  public static void injectAudioRepository(AudioDownloadService instance, AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }
}
