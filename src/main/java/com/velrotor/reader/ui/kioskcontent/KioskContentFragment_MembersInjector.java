package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.base.network.repository.TeaserRepository;

/**
 * Assigns the given repository to the fragment's package-visible field, which loadTeasers later
 * reads to fetch teasers.
 */
public final class KioskContentFragment_MembersInjector {
  public static void injectTeaserRepository(KioskContentFragment instance,
      TeaserRepository teaserRepository) {
    instance.teaserRepository = teaserRepository;
  }
}
