/*
 * Injects an IPTVFragment; IptvComponentImpl's builder returns this type.
 */
package com.example.ucast.component;

import com.example.ucast.module.iptv.IPTVFragment;

public interface IptvFragmentComponent {
    void inject(IPTVFragment iptvFragment);
}
