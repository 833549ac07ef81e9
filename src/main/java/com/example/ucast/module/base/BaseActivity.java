/*
 * Base screen for activities. onCreate sets the subclass layout, binds views with ButterKnife,
 * then runs initViews, initData and a first lazyLoad(false), in that order. The optional
 * empty_layout view shows the loading and error states. A retry from the error state runs
 * lazyLoad(false) again. The presenter is assigned from outside by BaseActivityMembersInjector.
 */
package com.example.ucast.module.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.ucast.LocalApplication;
import com.example.ucast.R;
import com.example.ucast.component.CoreComponent;
import com.example.ucast.widget.EmptyLayout;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * 描述：Activity基类
 */
public abstract class BaseActivity<T extends BasePresenter>
        extends RxAppCompatActivity
        implements Handler.Callback, BaseView, EmptyLayout.OnRetryListener {

    //缺省页
    @BindView(R.id.empty_layout)
    protected EmptyLayout mEmptyLayout;

    /**
     * Stays null until BaseActivityMembersInjector runs, because nothing in this class assigns it.
     */
    protected T presenter;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Must come after setContentView, because binding looks up empty_layout in that content;
        // the field stays null when the layout lacks it, which the null checks below tolerate.
        ButterKnife.bind(this);

        //初始化布局
        initViews();
        //初始化数据
        initData(savedInstanceState);
        //执行一次懒加载
        lazyLoad(false);
    }

    @Override
    public void showLoading() {
        if (null != mEmptyLayout) {
            mEmptyLayout.setEmptyStatus(EmptyLayout.STATUS_LOADING);
        }
    }

    @Override
    public void showError(String errorMessage) {
        // Only the error state is set; registering this activity as retry listener routes a tap to
        // onRetry.
        if (null != mEmptyLayout) {
            mEmptyLayout.setEmptyStatus(EmptyLayout.STATUS_ERROR);
            // 设置加载监听
            mEmptyLayout.setRetryListener(this);
        }
    }

    /**
     * Ends the stream at the event opposite to the one current at subscription, so subscribing in
     * onStart ends it at onStop.
     */
    public <T> LifecycleTransformer<T> bindLifecycle() {
        return this.bindToLifecycle();
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilDestroy() {
        return this.bindUntilEvent(ActivityEvent.DESTROY);
    }

    @Override
    public void onRetry() {
        //执行一次懒加载
        lazyLoad(false);
    }

    /**
     * 获得布局id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化布局
     */
    protected abstract void initViews();

    /**
     * 初始化数据
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * 数据懒加载
     */
    protected abstract void lazyLoad(boolean refresh);

    protected CoreComponent getAppComponent() {
        return LocalApplication.getAppComponent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home/up button closes this activity instead of reaching the subclass menu
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Created lazily on the calling thread's Looper, with this activity as its callback, so
     * messages reach handleMessage.
     */
    protected final Handler handler() {
        if (mHandler == null) {
            mHandler = new Handler(this);
        }
        return mHandler;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets the Handler fall through to its default, which does nothing;
        // subclasses override to handle messages.
        return false;
    }
}
