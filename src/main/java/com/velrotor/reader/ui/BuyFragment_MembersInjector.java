package com.velrotor.reader.ui;

import com.velrotor.reader.base.network.repository.KioskRepository;

/**
 * Injector class for {@link BuyFragment}; each method assigns one field directly.
 */
public final class BuyFragment_MembersInjector {
  /**
   * Assigns the given repository to the field as it is, with no check.
   */
  public static void injectKioskRepository(BuyFragment instance, KioskRepository kioskRepository) {
    instance.kioskRepository = kioskRepository;
  }
}
