/*
 * Writes an AudioPlayerHelper straight into a KioskNarratedArticleFragment's audioPlayerHelper
 * field, outside its constructor.
 */
package com.velrotor.reader.audio.ui;

import com.velrotor.reader.base.audio.AudioPlayerHelper;

public final class KioskNarratedArticleFragment_MembersInjector {
  public static void injectAudioPlayerHelper(KioskNarratedArticleFragment instance,
      AudioPlayerHelper audioPlayerHelper) {
    instance.audioPlayerHelper = audioPlayerHelper;
  }
}
