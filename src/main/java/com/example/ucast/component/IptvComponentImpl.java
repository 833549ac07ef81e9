/*
 * Wires an IPTVFragment to an IPTVAppPresenter and a grid adapter of IPTVAppBean items, both built
 * by an IptvListModule. The builder must be given the module and a CoreComponent before build.
 * Each provider is wrapped in DoubleCheck, so one component makes one presenter and one adapter on
 * the first inject, and it shares them with every fragment it injects later.
 */
package com.example.ucast.component;

import com.example.ucast.adapter.GridListAdapter;
import com.example.ucast.api.bean.IPTVAppBean;
import com.example.ucast.module.IptvAppRepositoryFactory;
import com.example.ucast.module.IptvListModule;
import com.example.ucast.module.IptvManagerFactory;
import com.example.ucast.module.iptv.IPTVAppPresenter;
import com.example.ucast.module.iptv.IPTVFragment;
import com.example.ucast.module.iptv.IPTVFragment_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class IptvComponentImpl implements IptvFragmentComponent {
  private Provider<GridListAdapter<IPTVAppBean>> adapterProvider;

  private Provider<IPTVAppPresenter> presenterProvider;

  private MembersInjector<IPTVFragment> injector;

  private IptvComponentImpl(IptvComponentBuilder builder) {
    initialize(builder);
  }

  public static IptvComponentBuilder builder() {
    return new IptvComponentBuilder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final IptvComponentBuilder builder) {
    // The presenter is created around the view the module holds; caching it here means that a
    // second fragment injected by this component receives the presenter bound to that same view.
    this.presenterProvider = DoubleCheck.provider(IptvManagerFactory.create(builder.module));
    this.adapterProvider = DoubleCheck.provider(IptvAppRepositoryFactory.create(builder.module));
    // Must come after both providers are assigned, since it stores the provider references it is
    // given.
    this.injector = IPTVFragment_MembersInjector.create(presenterProvider, adapterProvider);
  }

  @Override
  public void inject(IPTVFragment iptvFragment) {
    injector.injectMembers(iptvFragment);
  }

  public static final class IptvComponentBuilder {
    private IptvListModule module;

    private CoreComponent coreComponent;

    private IptvComponentBuilder() {}

    public IptvFragmentComponent build() {
      if (module == null) {
        throw new IllegalStateException(IptvListModule.class.getCanonicalName() + " must be set");
      }
      if (coreComponent == null) {
        throw new IllegalStateException(CoreComponent.class.getCanonicalName() + " must be set");
      }
      return new IptvComponentImpl(this);
    }

    public IptvComponentBuilder setModule(IptvListModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public IptvComponentBuilder setCoreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }
  }
}
