/*
 * Builds a Context and a DaoSession from a CoreModule and hands each out as one cached instance. A
 * caller gets a builder, sets the module and calls build, then reads either getter; the feature
 * components reach the same two objects through the CoreComponent interface.
 */
package com.example.ucast.component;

import android.content.Context;

import com.example.ucast.module.ContextFactory;
import com.example.ucast.module.CoreModule;
import com.example.ucast.module.DaoSessionFactory;
import com.example.ucast.local.table.DaoSession;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CoreComponentImpl implements CoreComponent {
  private Provider<Context> contextProvider;

  private Provider<DaoSession> daoSessionProvider;

  private CoreComponentImpl(CoreComponentBuilder builder) {
    initialize(builder);
  }

  public static CoreComponentBuilder builder() {
    return new CoreComponentBuilder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final CoreComponentBuilder builder) {
      // DoubleCheck keeps the first value the factory returns, so the module is asked once and
      // later calls get that same object.
      this.contextProvider = DoubleCheck.provider(ContextFactory.create(builder.module));
      this.daoSessionProvider = DoubleCheck.provider(DaoSessionFactory.create(builder.module));
  }

  @Override
  public Context getContext() {
    return contextProvider.get();
  }

  @Override
  public DaoSession getDaoSession() {
    return daoSessionProvider.get();
  }

  public static final class CoreComponentBuilder {
    private CoreModule module;

    private CoreComponentBuilder() {}

    public CoreComponent build() {
      // setModule rejects null at once, so this catches only a builder on which setModule was
      // never called.
      if (module == null) {
        throw new IllegalStateException(CoreModule.class.getCanonicalName() + " must be set");
      }
      return new CoreComponentImpl(this);
    }

    public CoreComponentBuilder setModule(CoreModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
