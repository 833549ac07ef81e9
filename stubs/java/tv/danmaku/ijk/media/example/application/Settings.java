// Stand-in for ijkplayer example app's Settings: the two player settings the app reads, kept in
// the app's default SharedPreferences.
package tv.danmaku.ijk.media.example.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import tv.danmaku.ijk.media.example.widget.media.IRenderView;

public class Settings {
    private final SharedPreferences mSharedPreferences;

    public Settings(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public boolean getEnableBackgroundPlay() {
        return mSharedPreferences.getBoolean("pref.enable_background_play", false);
    }

    public int getScaleType() {
        return mSharedPreferences.getInt("pref.scale_type", IRenderView.AR_ASPECT_FIT_PARENT);
    }
}
