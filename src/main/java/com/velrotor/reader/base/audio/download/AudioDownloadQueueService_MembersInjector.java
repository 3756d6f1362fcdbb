/*
 * Two static setters that fill an AudioDownloadQueueService's lateinit fields. The service's
 * onCreate asks the core component to inject it; until a field is set, reading it throws.
 */
package com.velrotor.reader.base.audio.download;

import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.database.VelrotorDatabase;

/**
 * Assigns the fields directly, so they stay non-private.
 */
public final class AudioDownloadQueueService_MembersInjector {
  public static void injectVelrotorDatabase(AudioDownloadQueueService instance, VelrotorDatabase velrotorDatabase) {
    instance.velrotorDatabase = velrotorDatabase;
  }

  public static void injectAudioRepository(AudioDownloadQueueService instance, AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }
}
