// Stand-in for the RxPermissions library (not served by any reachable registry): only what the app calls.
// It checks and requests the permissions through the real Android calls, from a headless support fragment.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissionsStandIn";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Emits one Permission for each name: granted ones at once, the others after the system dialog answers. */
    public Observable<Permission> requestEach(final String... permissions) {
        List<Permission> granted = new ArrayList<>();
        List<String> asked = new ArrayList<>();
        for (String name : permissions) {
            if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                granted.add(new Permission(name, true, false));
            } else {
                asked.add(name);
            }
        }
        if (asked.isEmpty()) {
            return Observable.fromIterable(granted);
        }
        RequestFragment fragment = new RequestFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        // The system request is made here, when requestEach is called; the library waits until the
        // returned Observable is subscribed to.
        fragment.requestPermissions(asked.toArray(new String[0]), 42);
        // Granted names come first here, whereas the library emits one Permission per name in the
        // order the names were given.
        return Observable.fromIterable(granted).concatWith(fragment.results.take(asked.size()));
    }

    /** Headless fragment that receives the system's answer. */
    public static class RequestFragment extends Fragment {
        final PublishSubject<Permission> results = PublishSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            for (int i = 0; i < names.length; i++) {
                boolean ok = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                results.onNext(new Permission(names[i], ok,
                        !ok && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), names[i])));
            }
        }
    }
}
