/*
 * Supplies a GroupAdapter from IptvModule.provideIptvDetailRepository, which creates a new one on
 * each call. This factory stores none, and a null from the module becomes a NullPointerException.
 */
package com.example.ucast.module;

import com.example.ucast.adapter.GroupAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class IptvDetailRepositoryFactory implements Factory<GroupAdapter> {
  private final IptvModule module;

  public IptvDetailRepositoryFactory(IptvModule module) {
    this.module = module;
  }

  @Override
  public GroupAdapter get() {
    return createIptvDetailRepository();
  }

  public GroupAdapter createIptvDetailRepository() {
    return Preconditions.checkNotNull(module.provideIptvDetailRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GroupAdapter> create(IptvModule module) {
    return new IptvDetailRepositoryFactory(module);
  }
}
