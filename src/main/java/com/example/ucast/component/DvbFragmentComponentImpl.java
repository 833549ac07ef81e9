/*
 * Wires a DVBFragment to a DvbPresenter, which is given the DaoSession of a CoreComponent, and to
 * a ChannelAdapter from a DvbModule. A caller sets the module and the core component on the
 * builder, calls build, then calls inject on each fragment. build throws IllegalStateException if
 * either was never set. initialize builds the providers first and the members injector from them
 * last, and inject only hands those objects to the fragment.
 */
package com.example.ucast.component;

import com.example.ucast.adapter.ChannelAdapter;
import com.example.ucast.module.DvbManagerFactory;
import com.example.ucast.module.DvbModule;
import com.example.ucast.module.DvbRepositoryFactory;
import com.example.ucast.local.table.DaoSession;
import com.example.ucast.module.dvb.DVBFragment;
import com.example.ucast.module.dvb.DVBFragment_MembersInjector;
import com.example.ucast.module.dvb.DvbPresenter;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DvbFragmentComponentImpl implements DvbFragmentComponent {
  private MembersInjector<DVBFragment> injector;

  private Provider<DvbPresenter> presenterProvider;

  private Provider<ChannelAdapter> channelAdapterProvider;

  private DvbFragmentComponentImpl(DvbFragmentComponentBuilder builder) {
    initialize(builder);
  }

  public static DvbFragmentComponentBuilder builder() {
    return new DvbFragmentComponentBuilder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final DvbFragmentComponentBuilder builder) {
      // The DaoSession is read from the core component only when the presenter is first created,
      // not while this component is being built.
    // Cached with DoubleCheck so that every inject call on this component hands out the same
    // presenter and the same adapter.
    this.presenterProvider = DoubleCheck.provider(DvbManagerFactory.create(builder.module,new DvbFragmentComponentImpl.DaoSessionProvider(builder.coreComponent)));
    this.channelAdapterProvider = DoubleCheck.provider(DvbRepositoryFactory.create(builder.module));
    // The injector takes the provider objects themselves, so this line has to follow the two
    // assignments above; run earlier, it would capture null fields.
    this.injector = DVBFragment_MembersInjector.create(presenterProvider, channelAdapterProvider);
  }

  @Override
  public void inject(DVBFragment dvbFragment) {
    injector.injectMembers(dvbFragment);
  }

  public static final class DvbFragmentComponentBuilder {
    private DvbModule module;

    private CoreComponent coreComponent;

    private DvbFragmentComponentBuilder() {}

    public DvbFragmentComponent build() {
        // Only a field that was never set reaches here, since both setters already reject null
        // with NullPointerException.
        if (module == null) {
            throw new IllegalStateException(DvbModule.class.getCanonicalName() + " must be set");
        }
      if (coreComponent == null) {
        throw new IllegalStateException(CoreComponent.class.getCanonicalName() + " must be set");
      }
      return new DvbFragmentComponentImpl(this);
    }

    public DvbFragmentComponentBuilder setCoreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    public DvbFragmentComponentBuilder setModule(DvbModule module) {
        this.module = Preconditions.checkNotNull(module);
        return this;
    }
  }

  // Supplies the DaoSession exposed by the core component.
  private static class DaoSessionProvider implements Provider<DaoSession> {
    private final CoreComponent coreComponent;

    DaoSessionProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public DaoSession get() {
      // If the core component returns a null session, this throws NullPointerException when the
      // presenter is first built, not during build.
      return Preconditions.checkNotNull(coreComponent.getDaoSession(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
