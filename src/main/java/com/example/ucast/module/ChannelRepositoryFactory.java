/*
 * Builds the channel list adapter for IPTVChannelBean items by asking an IptvModule, with no
 * caching: each get calls the module again, so IptvDetailComponentImpl wraps it in DoubleCheck to
 * share one adapter.
 */
package com.example.ucast.module;

import com.example.ucast.adapter.BaseListAdapter;
import com.example.ucast.api.bean.IPTVChannelBean;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ChannelRepositoryFactory implements Factory<BaseListAdapter<IPTVChannelBean>> {
  private final IptvModule module;

  public ChannelRepositoryFactory(IptvModule module) {
    this.module = module;
  }

  @Override
  public BaseListAdapter<IPTVChannelBean> get() {
    return createChannelRepository();
  }

  public BaseListAdapter<IPTVChannelBean> createChannelRepository() {
    // A null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideChannelRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BaseListAdapter<IPTVChannelBean>> create(IptvModule module) {
    return new ChannelRepositoryFactory(module);
  }
}
