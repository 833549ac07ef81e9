/*
 * Fills a BaseFragment's presenter field from a Provider, either through the MembersInjector
 * instance or the static helper.
 */
package com.example.ucast.module.base;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseFragmentMembersInjector<T extends BasePresenter>
    implements MembersInjector<BaseFragment<T>> {
  private final Provider<T> presenterProvider;

  public BaseFragmentMembersInjector(Provider<T> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(BaseFragment<T> instance) {
    // Null targets fail at once with a descriptive exception.
    if (instance == null) {
        throw new NullPointerException("Cannot inject members into a null reference");
    } else {
        instance.presenter = presenterProvider.get();
    }
  }

  public static <T extends BasePresenter> void injectPresenter(
      BaseFragment<T> instance, Provider<T> presenterProvider) {
    // Does the same assignment without checking the instance for null.
    instance.presenter = presenterProvider.get();
  }
}
