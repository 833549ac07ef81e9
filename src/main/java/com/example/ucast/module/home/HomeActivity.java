/*
 * Runs the main tabbed screen, where six tab buttons switch a CustomViewPager between six
 * fragments. Each fragment is stored in fragmentMap under its button's view id. initViews checks
 * for a hot fix, starts HttpService and asks for runtime permissions. initData builds the
 * fragments and selects the device tab by simulating a click on it. selectedView makes
 * onViewClicked move the pager only when the tab changes. Back presses go to the DVB page first,
 * and otherwise take a second press within 1.5 seconds to leave, which stops HttpService and ends
 * the process.
 */
package com.example.ucast.module.home;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.ucast.R;
import com.example.ucast.httpserver.HttpService;
import com.example.ucast.module.base.BaseActivity;
import com.example.ucast.module.device.DeviceFragment;
import com.example.ucast.module.dvb.DVBFragment;
import com.example.ucast.module.file.main.FileMainFragment;
import com.example.ucast.module.iptv.IPTVFragment;
import com.example.ucast.module.remote.RemoteFragment;
import com.example.ucast.module.website.WebsiteFragment;
import com.example.ucast.util.Logger;
import com.example.ucast.widget.CustomViewPager;
import com.zenroza.tinkerlib.update.UpgradeManage;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {

    @BindView(R.id.view_pager)
    CustomViewPager mViewPager;

    /**
     * ArrayMap orders entries by key hash, not by insertion. The pager's page order (from
     * values()) and indexOfKey use that same order, so each button still lands on its own
     * fragment.
     */
    private ArrayMap<Integer, Fragment> fragmentMap = new ArrayMap<>();
    private HomeFragmentAdapter fragmentAdapter;
    /**
     * The tab button currently shown as selected; it is null until the first click.
     */
    private View selectedView;

    /**
     * uptimeMillis of the last back press that showed the exit prompt; it starts at 0.
     */
    private long lastBackPressTime;

    @Override
    protected void initViews() {
        UpgradeManage.setup(this);
        UpgradeManage.getInstance().checkHotFix();
        //开启服务
        startService(new Intent(this, HttpService.class));
        //动态权限申请
        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEach emits one Permission per requested name, so the consumer below runs once for
        // each of the four.
        rxPermissions.requestEach(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE
        ).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    Logger.logFlagged(2147418112L, permission.name + " is granted.");
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // Denied, but the system will still offer the dialog again, so the app only
                    // warns and keeps the activity open.
                    Toast.makeText(HomeActivity.this, "Cannot run without permissions", Toast.LENGTH_SHORT).show();
                    Logger.logFlagged(2147418112L, permission.name + " is denied. More info should be provided.");
                } else {
                    // Denied with no rationale to show, typically after the user chose not to be
                    // asked again, so the screen closes.
                    Toast.makeText(HomeActivity.this, "Cannot run without permissions", Toast.LENGTH_SHORT).show();
                    finish();
                    Logger.logFlagged(2147418112L, permission.name + " is denied.");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.logStackTrace(throwable);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        fragmentMap.put(R.id.device_bt, new DeviceFragment());
        fragmentMap.put(R.id.website_bt, new WebsiteFragment());
        fragmentMap.put(R.id.file_bt, new FileMainFragment());
        fragmentMap.put(R.id.dvb_bt, new DVBFragment());
        fragmentMap.put(R.id.iptv_bt, new IPTVFragment());
        fragmentMap.put(R.id.remote_bt, new RemoteFragment());

        // The adapter receives a copy of the map's values taken now, so anything put into
        // fragmentMap later would not become a page.
        fragmentAdapter = new HomeFragmentAdapter(getSupportFragmentManager(), new ArrayList<>(fragmentMap.values()));
        // Keeps up to three pages on each side of the current one alive, so switching among the
        // six tabs mostly reuses live fragments.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(fragmentAdapter);
        //默认选中第一个
        findViewById(R.id.device_bt).callOnClick();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void lazyLoad(boolean isVisibleToUser) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logFlagged(2147418112L, "startService");
    }

    @Override
    protected void onDestroy() {
        Logger.logFlagged(2147418112L, "stopService");
        stopService(new Intent(this, HttpService.class));
        super.onDestroy();
        // Terminate the whole process when the home screen goes away
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @OnClick({R.id.device_bt, R.id.website_bt, R.id.file_bt, R.id.dvb_bt, R.id.iptv_bt, R.id.remote_bt})
    public void onViewClicked(View view) {
        // Clicking the already selected tab returns here and leaves the pager where it is.
        if (!selectView(view)) return;
        // indexOfKey gives the button's index in the same order used to build the adapter's list;
        // false jumps straight to the page without scrolling.
        mViewPager.setCurrentItem(fragmentMap.indexOfKey(view.getId()), false);
    }

    /**
     * Moves the selected state from the previous tab to view and returns true; returns false if
     * view is already the selected one.
     */
    public boolean selectView(View view) {
        if (selectedView != view) {
            if (selectedView != null) selectedView.setSelected(false);
            view.setSelected(true);
            selectedView = view;
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // getItem returns the stored instance rather than building a new one, so this is the
        // fragment on screen.
        Fragment fragment = fragmentAdapter.getItem(mViewPager.getCurrentItem());
        if (fragment instanceof DVBFragment) {
            // true means the DVB page used the press itself, so no exit prompt is shown.
            boolean handled = ((DVBFragment) fragment).handleBackPressed();
            if (handled) {
                return;
            }
        }
        long pressedTime = SystemClock.uptimeMillis();
        // Example: a prompt at 10000 ms, then a press at 11200 ms (1200 ≤ 1500), exits. A press at
        // 12000 ms instead shows the prompt again and resets the time.
        if (pressedTime - lastBackPressTime <= 1500) {
            super.onBackPressed();
        }
        else {
            Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
            lastBackPressTime = pressedTime;
        }
    }

    /**
     * Serves a fixed list of prebuilt fragments, whose positions match the list built from
     * fragmentMap.values().
     */
    private static class HomeFragmentAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments;

        public HomeFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
