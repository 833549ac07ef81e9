/*
 * Android activity lifecycle callbacks that track two things: a list of activities that have been
 * created but not yet destroyed, and a running count of started activities minus stopped ones.
 * create() builds a new tracker and stores it in a static field. Registering the returned object
 * with the Application is what makes the callbacks arrive.
 */
package com.example.ucast.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

public class ActivityTracker  implements Application.ActivityLifecycleCallbacks {

    //关联的activity集合
    private final ArrayList<Activity> activities = new ArrayList<>();

    //注册Lifecycle的计数
    private int startedCount;

    private static ActivityTracker instance;
    /**
     * Each call replaces the stored instance, so only the most recently created tracker stays
     * reachable through the static field.
     */
    public static ActivityTracker  create(){
        instance = new ActivityTracker();
        return instance;
    }
    @Override
    public void onActivityCreated( Activity activity, Bundle savedInstanceState) {

        Logger.logFlagged(2147418112L, "onActivityCreated  activity=>" + activity);
        // The activity stays in the list until onActivityDestroyed removes it.
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // For example, after two starts and one stop the count is 1. A value above zero means at
        // least one activity is between onStart and onStop.
        startedCount++;
    }


    @Override
    public void onActivityResumed( Activity activity) {

    }

    @Override
    public void onActivityPaused( Activity activity) {

    }

    @Override
    public void onActivityStopped( Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState( Activity activity,  Bundle outState) {

    }

    @Override
    public void onActivityDestroyed( Activity activity) {
        // ArrayList.remove removes the first entry equal to this activity; if the activity is
        // absent, the list is left unchanged.
        activities.remove(activity);
        Logger.logFlagged(2147418112L, "onActivityDestroyed  activity=>" + activity);
    }
}
