/*
 * Injects DeviceFragment's presenter and adapter from two Providers. The presenter goes through
 * BaseFragmentMembersInjector, and the adapter is assigned straight to the fragment's
 * package-visible field. create is a static factory that does the same as the constructor.
 */
package com.example.ucast.module.device;

import com.example.ucast.adapter.BaseListAdapter;
import com.example.ucast.api.bean.DeviceBean;
import com.example.ucast.module.base.BaseFragmentMembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceFragment_MembersInjector implements MembersInjector<DeviceFragment> {
    private final Provider<DevicePresenter> presenterProvider;
    private final Provider<BaseListAdapter<DeviceBean>> adapterProvider;

    public DeviceFragment_MembersInjector(Provider<DevicePresenter> presenterProvider,
                                          Provider<BaseListAdapter<DeviceBean>> adapterProvider) {
        this.presenterProvider = presenterProvider;
        this.adapterProvider = adapterProvider;
    }

    public static MembersInjector<DeviceFragment> create(Provider<DevicePresenter> presenterProvider,
                                                         Provider<BaseListAdapter<DeviceBean>> adapterProvider) {
        return new DeviceFragment_MembersInjector(presenterProvider, adapterProvider);
    }

    @Override
    public void injectMembers(DeviceFragment instance) {
        // Injection into a null fragment fails at once with a NullPointerException.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        BaseFragmentMembersInjector.injectPresenter(instance, presenterProvider);
        // Takes a fresh get() from the provider on each injection; the provider's binding decides
        // whether that is a new adapter or a shared one.
        instance.adapter = adapterProvider.get();
    }
}
