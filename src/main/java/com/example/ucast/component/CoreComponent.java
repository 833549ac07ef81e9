/*
 * Exposes a Context and a DaoSession for other components to read.
 */
package com.example.ucast.component;

import android.content.Context;

import com.example.ucast.local.table.DaoSession;

public interface CoreComponent {
    Context getContext();
    DaoSession getDaoSession();
}
