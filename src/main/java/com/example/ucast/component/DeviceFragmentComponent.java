/*
 * Injects a DeviceFragment; DeviceComponentImpl's builder returns this type.
 */
package com.example.ucast.component;

import com.example.ucast.module.device.DeviceFragment;

public interface DeviceFragmentComponent {
    void inject(DeviceFragment deviceFragment);
}
