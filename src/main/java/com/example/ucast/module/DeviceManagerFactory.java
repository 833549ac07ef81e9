/*
 * Creates a DevicePresenter by fetching a Context from its provider and passing it to
 * DeviceModule.provideDeviceManager. Nothing is cached here, so DeviceComponentImpl wraps this
 * factory in DoubleCheck.
 */
package com.example.ucast.module;

import android.content.Context;

import com.example.ucast.module.device.DevicePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DeviceManagerFactory implements Factory<DevicePresenter> {
  private final DeviceModule module;

  private final Provider<Context> contextProvider;

  public DeviceManagerFactory(DeviceModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DevicePresenter get() {
    return createDeviceManager();
  }

  public DevicePresenter createDeviceManager() {
    // The Context is fetched first, so a failing Context provider throws before the module is
    // called.
    return Preconditions.checkNotNull(module.provideDeviceManager(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DevicePresenter> create(DeviceModule module, Provider<Context> contextProvider) {
    return new DeviceManagerFactory(module, contextProvider);
  }
}
