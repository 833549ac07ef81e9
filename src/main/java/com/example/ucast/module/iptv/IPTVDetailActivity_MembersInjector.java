/*
 * Fills an IPTVDetailActivity's dependencies from three providers. The presenter goes through
 * BaseActivityMembersInjector, while the group and channel adapters are written straight into the
 * activity's fields, so those fields cannot be private.
 */
package com.example.ucast.module.iptv;

import com.example.ucast.adapter.BaseListAdapter;
import com.example.ucast.adapter.GroupAdapter;
import com.example.ucast.api.bean.IPTVChannelBean;
import com.example.ucast.module.base.BaseActivityMembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IPTVDetailActivity_MembersInjector implements MembersInjector<IPTVDetailActivity> {
  private final Provider<IPTVDetailPresenter> presenterProvider;
  private final Provider<GroupAdapter> groupAdapterProvider;
  private final Provider<BaseListAdapter<IPTVChannelBean>> channelAdapterProvider;

  public IPTVDetailActivity_MembersInjector(Provider<IPTVDetailPresenter> presenterProvider, Provider<GroupAdapter> groupAdapterProvider, Provider<BaseListAdapter<IPTVChannelBean>> channelAdapterProvider) {
    this.presenterProvider = presenterProvider;
    this.groupAdapterProvider = groupAdapterProvider;
    this.channelAdapterProvider = channelAdapterProvider;
  }

  /**
   * Static factory with the same effect as the constructor, returning the result as a plain
   * MembersInjector.
   */
  public static MembersInjector<IPTVDetailActivity> create(Provider<IPTVDetailPresenter> presenterProvider, Provider<GroupAdapter> groupAdapterProvider, Provider<BaseListAdapter<IPTVChannelBean>> channelAdapterProvider) {
    return new IPTVDetailActivity_MembersInjector(presenterProvider, groupAdapterProvider, channelAdapterProvider);
  }

  @Override
  public void injectMembers(IPTVDetailActivity instance) {
    // A null target fails before any provider is asked for a value; otherwise each injection calls
    // every provider's get once.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    BaseActivityMembersInjector.injectPresenter(instance, presenterProvider);
    instance.groupAdapter = groupAdapterProvider.get();
    instance.channelAdapter = channelAdapterProvider.get();
  }
}
