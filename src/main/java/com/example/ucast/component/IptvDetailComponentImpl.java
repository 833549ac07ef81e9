/*
 * Wires an IPTVDetailActivity to a detail presenter, a GroupAdapter and a channel list adapter,
 * all three built by one IptvModule. A caller sets the module and a CoreComponent on the builder,
 * then calls build, which throws IllegalStateException if either is missing. Each of the three
 * providers is cached with DoubleCheck, so the module is asked for each object once per component,
 * and every inject afterwards reuses it.
 */
package com.example.ucast.component;

import com.example.ucast.adapter.BaseListAdapter;
import com.example.ucast.adapter.GroupAdapter;
import com.example.ucast.api.bean.IPTVChannelBean;
import com.example.ucast.module.ChannelRepositoryFactory;
import com.example.ucast.module.IptvDetailRepositoryFactory;
import com.example.ucast.module.IptvModule;
import com.example.ucast.module.IptvPresenterFactory;
import com.example.ucast.module.iptv.IPTVDetailActivity;
import com.example.ucast.module.iptv.IPTVDetailActivity_MembersInjector;
import com.example.ucast.module.iptv.IPTVDetailPresenter;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class IptvDetailComponentImpl implements IptvDetailComponent {
    private Provider<GroupAdapter> groupAdapterProvider;

    private MembersInjector<IPTVDetailActivity> injector;

    private Provider<IPTVDetailPresenter> presenterProvider;

    private Provider<BaseListAdapter<IPTVChannelBean>> channelAdapterProvider;

    private IptvDetailComponentImpl(IptvDetailComponentImpl.IptvDetailComponentBuilder builder) {
        initialize(builder);
    }

    public static IptvDetailComponentImpl.IptvDetailComponentBuilder builder() {
        return new IptvDetailComponentImpl.IptvDetailComponentBuilder();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final IptvDetailComponentImpl.IptvDetailComponentBuilder builder) {
        // The three providers do not depend on one another, so their order among themselves does
        // not matter; only the injector below depends on them.
        this.presenterProvider = DoubleCheck.provider(IptvPresenterFactory.create(builder.module));
        this.groupAdapterProvider = DoubleCheck.provider(IptvDetailRepositoryFactory.create(builder.module));
        this.channelAdapterProvider = DoubleCheck.provider(ChannelRepositoryFactory.create(builder.module));
        // Takes the presenter, group adapter and channel adapter providers in that order, and must
        // run after all three are assigned, since it keeps the references it is given.
        this.injector = IPTVDetailActivity_MembersInjector.create(presenterProvider, groupAdapterProvider,channelAdapterProvider);
    }

    @Override
    public void inject(IPTVDetailActivity iptvDetailActivity) {
        injector.injectMembers(iptvDetailActivity);
    }

    public static final class IptvDetailComponentBuilder {
        private IptvModule module;
        private CoreComponent coreComponent;

        private IptvDetailComponentBuilder() {}

        public IptvDetailComponent build() {
            // setModule already rejects null, so this catches only a module that was never set.
            if (module == null) {
                throw new IllegalStateException(IptvModule.class.getCanonicalName()+ " must be set");
            }
            if (coreComponent == null) {
                throw new IllegalStateException(CoreComponent.class.getCanonicalName() + " must be set");
            }
            return new IptvDetailComponentImpl(this);
        }

        public IptvDetailComponentImpl.IptvDetailComponentBuilder setModule(IptvModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public IptvDetailComponentImpl.IptvDetailComponentBuilder setCoreComponent(CoreComponent coreComponent) {
            this.coreComponent = Preconditions.checkNotNull(coreComponent);
            return this;
        }
    }
}
