package com.example.ucast.module;

import com.example.ucast.adapter.BaseItemAdapter;
import com.example.ucast.api.bean.IPTVAppBean;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Has no cache, so each get() returns a new AppAdapter typed as BaseItemAdapter of IPTVAppBean. A
 * null result throws NullPointerException.
 */
public final class IptvAppRepositoryFactory implements Factory<BaseItemAdapter<IPTVAppBean>> {
  private final IptvListModule module;

  public IptvAppRepositoryFactory(IptvListModule module) {
    this.module = module;
  }

  @Override
  public BaseItemAdapter<IPTVAppBean> get() {
    return createIptvAppRepository();
  }

  public BaseItemAdapter<IPTVAppBean> createIptvAppRepository() {
    return Preconditions.checkNotNull(module.provideIptvAppRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BaseItemAdapter<IPTVAppBean>> create(IptvListModule module) {
    return new IptvAppRepositoryFactory(module);
  }
}
