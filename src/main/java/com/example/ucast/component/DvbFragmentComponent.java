/*
 * Injects a DVBFragment; DvbFragmentComponentImpl's builder returns this type.
 */
package com.example.ucast.component;

import com.example.ucast.module.dvb.DVBFragment;

public interface DvbFragmentComponent {
    void inject(DVBFragment dvbFragment);
}
