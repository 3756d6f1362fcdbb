package com.velrotor.reader.base;

import com.velrotor.reader.base.di.factory.ViewModelFactory;

/**
 * Injector class for {@link BaseFragment}; each method assigns one field directly.
 */
public final class BaseFragment_MembersInjector {
  /**
   * Assigns the field directly, so viewModelFactory and appResources must stay non-private
   * lateinit vars.
   */
  public static void injectViewModelFactory(BaseFragment instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectAppResources(BaseFragment instance, AppResources appResources) {
    instance.appResources = appResources;
  }
}
