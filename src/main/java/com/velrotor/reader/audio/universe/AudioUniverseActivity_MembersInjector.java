/*
 * Writes a Navigator straight into an AudioUniverseActivity's navigator field, outside its
 * constructor.
 */
package com.velrotor.reader.audio.universe;

import com.velrotor.reader.base.navigator.Navigator;

public final class AudioUniverseActivity_MembersInjector {
  public static void injectNavigator(AudioUniverseActivity instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
