package com.example.ucast.module;

import com.example.ucast.adapter.GridListAdapter;
import com.example.ucast.api.bean.IPTVAppBean;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Has no cache, so each get() returns a new AppAdapter typed as GridListAdapter of IPTVAppBean. A
 * null result throws NullPointerException.
 */
public final class IptvAppRepositoryFactory implements Factory<GridListAdapter<IPTVAppBean>> {
  private final IptvListModule module;

  public IptvAppRepositoryFactory(IptvListModule module) {
    this.module = module;
  }

  @Override
  public GridListAdapter<IPTVAppBean> get() {
    return createIptvAppRepository();
  }

  public GridListAdapter<IPTVAppBean> createIptvAppRepository() {
    return Preconditions.checkNotNull(module.provideIptvAppRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GridListAdapter<IPTVAppBean>> create(IptvListModule module) {
    return new IptvAppRepositoryFactory(module);
  }
}
