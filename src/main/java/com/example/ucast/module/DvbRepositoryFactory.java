/*
 * Supplies a ChannelAdapter by calling DvbModule.provideDvbCache, which builds a new one each
 * time. This factory keeps no instance, so DvbFragmentComponentImpl wraps it in DoubleCheck to
 * share one adapter.
 */
package com.example.ucast.module;

import com.example.ucast.adapter.ChannelAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DvbRepositoryFactory implements Factory<ChannelAdapter> {
  private final DvbModule module;

  public DvbRepositoryFactory(DvbModule module) {
    this.module = module;
  }

  @Override
  public ChannelAdapter get() {
    return createDvbCache();
  }

  public ChannelAdapter createDvbCache() {
    return Preconditions.checkNotNull(module.provideDvbCache(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ChannelAdapter> create(DvbModule module) {
    return new DvbRepositoryFactory(module);
  }
}
