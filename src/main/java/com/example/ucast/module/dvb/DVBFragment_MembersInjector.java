/*
 * Fills a DVBFragment's injected fields from two providers. The presenter is handed to the base
 * fragment injector's injectPresenter, while the channel adapter is taken from its provider and
 * assigned straight to the field.
 */
package com.example.ucast.module.dvb;

import com.example.ucast.adapter.ChannelAdapter;
import com.example.ucast.module.base.BaseFragmentMembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DVBFragment_MembersInjector implements MembersInjector<DVBFragment> {
  private final Provider<DvbPresenter> presenterProvider;

  private final Provider<ChannelAdapter> channelAdapterProvider;

  public DVBFragment_MembersInjector(
      Provider<DvbPresenter> presenterProvider, Provider<ChannelAdapter> channelAdapterProvider) {
    this.presenterProvider = presenterProvider;
    this.channelAdapterProvider = channelAdapterProvider;
  }

  public static MembersInjector<DVBFragment> create(
      Provider<DvbPresenter> presenterProvider, Provider<ChannelAdapter> channelAdapterProvider) {
    return new DVBFragment_MembersInjector(presenterProvider, channelAdapterProvider);
  }

  @Override
  public void injectMembers(DVBFragment instance) {
    // A null target fails at once with a NullPointerException, before either provider is asked for
    // a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    BaseFragmentMembersInjector.injectPresenter(instance, presenterProvider);
    // The provider is asked again on every injectMembers call, so whether fragments share one
    // adapter depends on that provider's scope.
    instance.channelAdapter = channelAdapterProvider.get();
  }
}
