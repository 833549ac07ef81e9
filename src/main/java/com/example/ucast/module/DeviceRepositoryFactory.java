/*
 * Supplies a BaseListAdapter of DeviceBean items by calling DeviceModule.provideDeviceRepository,
 * which makes a new DeviceAdapter on each call. This factory keeps nothing, so each get yields a
 * fresh adapter unless a caller caches it, as DeviceComponentImpl does.
 */
package com.example.ucast.module;

import com.example.ucast.adapter.BaseListAdapter;
import com.example.ucast.api.bean.DeviceBean;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DeviceRepositoryFactory implements Factory<BaseListAdapter<DeviceBean>> {
  private final DeviceModule module;

  public DeviceRepositoryFactory(DeviceModule module) {
    this.module = module;
  }

  @Override
  public BaseListAdapter<DeviceBean> get() {
    return createDeviceRepository();
  }

  public BaseListAdapter<DeviceBean> createDeviceRepository() {
    return Preconditions.checkNotNull(module.provideDeviceRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BaseListAdapter<DeviceBean>> create(DeviceModule module) {
    return new DeviceRepositoryFactory(module);
  }
}
