/*
 * Makes the DvbPresenter by reading a DaoSession from its provider and passing it to
 * DvbModule.provideDvbRepository. The session provider is read only inside get, which is how
 * DvbFragmentComponentImpl puts off reaching the core component until the presenter is first
 * needed.
 */
package com.example.ucast.module;

import com.example.ucast.local.table.DaoSession;
import com.example.ucast.module.dvb.DvbPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DvbManagerFactory implements Factory<DvbPresenter> {
  private final DvbModule module;

  private final Provider<DaoSession> daoSessionProvider;

  public DvbManagerFactory(DvbModule module, Provider<DaoSession> daoSessionProvider) {
    this.module = module;
    this.daoSessionProvider = daoSessionProvider;
  }

  @Override
  public DvbPresenter get() {
    return createDvbRepository();
  }

  public DvbPresenter createDvbRepository() {
    // Each call yields a new DvbChannelPresenter; a null result throws NullPointerException.
    return Preconditions.checkNotNull(module.provideDvbRepository(daoSessionProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DvbPresenter> create(DvbModule module, Provider<DaoSession> daoSessionProvider) {
    return new DvbManagerFactory(module, daoSessionProvider);
  }
}
