/*
 * Supplies an IPTVDetailPresenter by calling IptvModule.provideIptvPresenter on each get, with no
 * caching. IptvDetailComponentImpl wraps it in DoubleCheck, and a null from the module throws
 * NullPointerException.
 */
package com.example.ucast.module;

import com.example.ucast.module.iptv.IPTVDetailPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class IptvPresenterFactory implements Factory<IPTVDetailPresenter> {
  private final IptvModule module;

  public IptvPresenterFactory(IptvModule module) {
    this.module = module;
  }

  @Override
  public IPTVDetailPresenter get() {
    return createIptvPresenter();
  }

  public IPTVDetailPresenter createIptvPresenter() {
    return Preconditions.checkNotNull(module.provideIptvPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IPTVDetailPresenter> create(IptvModule module) {
    return new IptvPresenterFactory(module);
  }
}
