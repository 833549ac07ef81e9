/*
 * Supplies an IPTVAppPresenter by calling IptvListModule.provideIptvManager on every get, so each
 * call makes a new presenter; IptvComponentImpl caches it with DoubleCheck so that one component
 * keeps one presenter.
 */
package com.example.ucast.module;

import com.example.ucast.module.iptv.IPTVAppPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class IptvManagerFactory implements Factory<IPTVAppPresenter> {
  private final IptvListModule module;

  public IptvManagerFactory(IptvListModule module) {
    this.module = module;
  }

  @Override
  public IPTVAppPresenter get() {
    return createIptvManager();
  }

  public IPTVAppPresenter createIptvManager() {
    return Preconditions.checkNotNull(module.provideIptvManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IPTVAppPresenter> create(IptvListModule module) {
    return new IptvManagerFactory(module);
  }
}
