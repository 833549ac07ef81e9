/*
 * Callback through which the pad views report the pressed region code on release.
 */
package com.example.ucast.widget;

public interface OnDirectionClickListener {
    void onDirectionClick(int which);
}
