/*
 * Hosts three child pages (image, video and music lists) in a ViewPager that stays in step with a
 * TabLayout. initData builds the page list and the adapter, then links the two widgets both ways:
 * selecting a tab moves the pager, and swiping the pager selects the matching tab. The adapter is
 * attached only in lazyLoad, so no child page is created until the base class calls that hook.
 * onDestroy drops the page list and the adapter.
 */
package com.example.ucast.module.file.main;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.example.ucast.R;
import com.example.ucast.module.base.BaseFragment;
import com.example.ucast.module.file.image.ImageFragment;
import com.example.ucast.module.file.music.MusicFragment;
import com.example.ucast.module.file.video.VideoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件主 界面
 */
public class FileMainFragment extends BaseFragment {

    /**
     * Set by FileMainFragment_ViewBinding from R.id.tabLayout, and cleared again when the binding
     * is unbound.
     */
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.file_pager)
    ViewPager filePager;

    /**
     * The order here fixes the page positions: 0 is image, 1 is video and 2 is music. The adapter
     * shares this same list object.
     */
    private List<Fragment> fragments;
    private MainPagerAdapter pagerAdapter;

    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_file;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        fragments = new ArrayList<>();
        fragments.add(new ImageFragment());
        fragments.add(new VideoFragment());
        fragments.add(new MusicFragment());

        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), fragments);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab index is used directly as the page index, so the tabs must be listed in
                // the same order as fragments.
                filePager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // This is the other direction of the link: a page swipe selects the tab at the same index.
        filePager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    @Override
    protected void lazyLoad(boolean isVisibleToUser) {
        // Creation of the pages is deferred to here rather than initData. isVisibleToUser is not
        // checked.
        filePager.setAdapter(pagerAdapter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }

        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
    }

    /**
     * A static nested class, so it holds no reference to the fragment. FragmentPagerAdapter asks
     * getItem for a position only when its manager has no fragment for that position yet.
     */
    private static class MainPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instance on every call; position runs from 0 to getCount() - 1.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
