/*
 * Obtains the Context from a CoreModule each time get is called and keeps no copy;
 * CoreComponentImpl wraps it in DoubleCheck.
 */
package com.example.ucast.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
  private final CoreModule module;

  public ContextFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return createContext();
  }

  public Context createContext() {
    // A null from the module throws NullPointerException.
    return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(CoreModule module) {
    return new ContextFactory(module);
  }
}
