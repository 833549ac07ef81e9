/*
 * Supplies an IPTVFragment's presenter through BaseFragmentMembersInjector, and its grid adapter
 * by writing the package-visible mAdapter field directly.
 */
package com.example.ucast.module.iptv;

import com.example.ucast.adapter.GridListAdapter;
import com.example.ucast.api.bean.IPTVAppBean;
import com.example.ucast.module.base.BaseFragmentMembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IPTVFragment_MembersInjector implements MembersInjector<IPTVFragment> {
  private final Provider<IPTVAppPresenter> presenterProvider;

  private final Provider<GridListAdapter<IPTVAppBean>> adapterProvider;

  public IPTVFragment_MembersInjector(
      Provider<IPTVAppPresenter> presenterProvider,
      Provider<GridListAdapter<IPTVAppBean>> adapterProvider) {
    this.presenterProvider = presenterProvider;
    this.adapterProvider = adapterProvider;
  }

  /**
   * Static factory equivalent to the constructor, returning a plain MembersInjector.
   */
  public static MembersInjector<IPTVFragment> create(
      Provider<IPTVAppPresenter> presenterProvider,
      Provider<GridListAdapter<IPTVAppBean>> adapterProvider) {
    return new IPTVFragment_MembersInjector(presenterProvider, adapterProvider);
  }

  @Override
  public void injectMembers(IPTVFragment instance) {
    // A null fragment throws before any provider is used; otherwise each provider's get runs once
    // per injection.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    BaseFragmentMembersInjector.injectPresenter(instance, presenterProvider);
    instance.mAdapter = adapterProvider.get();
  }
}
