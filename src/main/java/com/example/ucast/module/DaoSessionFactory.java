/*
 * Returns the DaoSession held by a CoreModule on each get; the module returns the same stored
 * object every time, so repeat calls yield one session.
 */
package com.example.ucast.module;

import com.example.ucast.local.table.DaoSession;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DaoSessionFactory implements Factory<DaoSession> {
  private final CoreModule module;

  public DaoSessionFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public DaoSession get() {
    return createDaoSession();
  }

  public DaoSession createDaoSession() {
    // A module built with a null session makes this throw NullPointerException.
    return Preconditions.checkNotNull(module.provideDaoSession(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DaoSession> create(CoreModule module) {
    return new DaoSessionFactory(module);
  }
}
