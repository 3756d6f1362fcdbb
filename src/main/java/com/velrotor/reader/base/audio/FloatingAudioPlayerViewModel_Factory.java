/*
 * create() always returns the single static instance, while get() and newInstance() each build a
 * new view model.
 */
package com.velrotor.reader.base.audio;

import dagger.internal.Factory;

/**
 * FloatingAudioPlayerViewModel takes no dependencies, so one factory instance serves every request.
 */
public final class FloatingAudioPlayerViewModel_Factory implements Factory<FloatingAudioPlayerViewModel> {
  /**
   * Built when the class loads. Sharing it is harmless because the factory has no fields.
   */
  private static final FloatingAudioPlayerViewModel_Factory INSTANCE = new FloatingAudioPlayerViewModel_Factory();

  @Override
  public FloatingAudioPlayerViewModel get() {
    return newInstance();
  }

  public static FloatingAudioPlayerViewModel_Factory create() {
    return INSTANCE;
  }

  public static FloatingAudioPlayerViewModel newInstance() {
    return new FloatingAudioPlayerViewModel();
  }
}
