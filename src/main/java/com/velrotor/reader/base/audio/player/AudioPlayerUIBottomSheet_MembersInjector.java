/*
 * Static setters for AudioPlayerUIBottomSheet's four lateinit fields, which the sheet's onAttach
 * has the core component fill before super.onAttach. The sheet reads audioPlayerHelper on each tap
 * and state change, and appResources for the button description, so both must be set before
 * onViewCreated.
 */
package com.velrotor.reader.base.audio.player;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.preferences.AudioPreferences;

/**
 * Assigns the fields directly, so they stay non-private.
 */
public final class AudioPlayerUIBottomSheet_MembersInjector {
  public static void injectAudioPlayerHelper(AudioPlayerUIBottomSheet instance, AudioPlayerHelper audioPlayerHelper) {
    instance.audioPlayerHelper = audioPlayerHelper;
  }

  public static void injectPodcastDaoHelper(AudioPlayerUIBottomSheet instance, PodcastDaoHelper podcastDaoHelper) {
    instance.podcastDaoHelper = podcastDaoHelper;
  }

  public static void injectAppResources(AudioPlayerUIBottomSheet instance, AppResources appResources) {
    instance.appResources = appResources;
  }

  public static void injectAudioPreferences(AudioPlayerUIBottomSheet instance, AudioPreferences audioPreferences) {
    instance.audioPreferences = audioPreferences;
  }
}
