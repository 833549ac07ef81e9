/*
 * Injects an IPTVDetailActivity; IptvDetailComponentImpl's builder returns this type.
 */
package com.example.ucast.component;

import com.example.ucast.module.iptv.IPTVDetailActivity;

public interface IptvDetailComponent {
    void inject(IPTVDetailActivity iptvDetailActivity);
}
