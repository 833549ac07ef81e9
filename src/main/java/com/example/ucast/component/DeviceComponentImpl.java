/*
 * Wires a DeviceFragment to a presenter and a device list adapter, both built by a DeviceModule,
 * and takes the Context from a CoreComponent. The builder must be given both the module and the
 * core component before build. initialize then chains the providers and the fragment's members
 * injector. The presenter and the adapter are each made once per component, on the first inject,
 * and every later inject on the same component gets those same two objects.
 */
package com.example.ucast.component;

import android.content.Context;

import com.example.ucast.adapter.BaseListAdapter;
import com.example.ucast.api.bean.DeviceBean;
import com.example.ucast.module.DeviceManagerFactory;
import com.example.ucast.module.DeviceModule;
import com.example.ucast.module.DeviceRepositoryFactory;
import com.example.ucast.module.device.DeviceFragment;
import com.example.ucast.module.device.DeviceFragment_MembersInjector;
import com.example.ucast.module.device.DevicePresenter;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DeviceComponentImpl implements DeviceFragmentComponent {
  private MembersInjector<DeviceFragment> injector;

  private Provider<DevicePresenter> presenterProvider;

  private Provider<BaseListAdapter<DeviceBean>> adapterProvider;

  private Provider<Context> contextProvider;

  private DeviceComponentImpl(DeviceComponentBuilder builder) {
    initialize(builder);
  }

  public static DeviceComponentBuilder builder() {
    return new DeviceComponentBuilder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final DeviceComponentBuilder builder) {
      // Must be assigned before the presenter provider, because DeviceManagerFactory stores this
      // field's current value; swapping the lines would hand it null, and the first inject would
      // throw NullPointerException. This provider has no cache of its own, so it asks the core
      // component on each call.
      this.contextProvider = new ContextProvider(builder.coreComponent);
    this.presenterProvider = DoubleCheck.provider(DeviceManagerFactory.create(builder.module, contextProvider));
    this.adapterProvider = DoubleCheck.provider(DeviceRepositoryFactory.create(builder.module));
    // Created last so that it captures the providers already built above.
    this.injector = DeviceFragment_MembersInjector.create(presenterProvider, adapterProvider);
  }

  @Override
  public void inject(DeviceFragment deviceFragment) {
    injector.injectMembers(deviceFragment);
  }

  public static final class DeviceComponentBuilder {
    private DeviceModule module;

    private CoreComponent coreComponent;

    private DeviceComponentBuilder() {}

    public DeviceFragmentComponent build() {
      if (module == null) {
        throw new IllegalStateException(DeviceModule.class.getCanonicalName() + " must be set");
      }
      if (coreComponent == null) {
        throw new IllegalStateException(CoreComponent.class.getCanonicalName() + " must be set");
      }
      return new DeviceComponentImpl(this);
    }

    public DeviceComponentBuilder setModule(DeviceModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public DeviceComponentBuilder setCoreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }
  }

  // Supplies the Context exposed by the core component.
  private static class ContextProvider implements Provider<Context> {
    private final CoreComponent coreComponent;

    ContextProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public Context get() {
      // A null Context from the core component becomes a NullPointerException with this message,
      // raised when the presenter is first built rather than during build.
      return Preconditions.checkNotNull(coreComponent.getContext(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
