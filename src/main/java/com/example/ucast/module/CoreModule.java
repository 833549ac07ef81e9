/*
 * Holds the Application and the DaoSession it is constructed with, and returns them to the
 * factories that read it.
 */
package com.example.ucast.module;

import android.app.Application;
import android.content.Context;

import com.example.ucast.local.table.DaoSession;

public class CoreModule {

    private final Application mApplication;
    private final DaoSession mDaoSession;

    public CoreModule(Application application, DaoSession daoSession) {
        mApplication = application;
        mDaoSession = daoSession;
    }

    public Context provideContext() {
        // Returns the application's Context, not the Application object itself.
        return mApplication.getApplicationContext();
    }

    public DaoSession provideDaoSession() {
        return mDaoSession;
    }
}
