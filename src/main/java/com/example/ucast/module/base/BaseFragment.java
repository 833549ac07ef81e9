/*
 * Base fragment that inflates its layout once, caches the root view, and returns that same view on
 * every onCreateView. initViews and initData run only on the first inflation. Loading-hide and
 * error requests made while empty_layout is unbound are queued in flags and replayed once the view
 * is bound. The first lazyLoad(false) runs once, whichever comes last: the visibility hint or the
 * activity creation with a root view present. onRetry can reload after that. onDestroy unbinds the
 * views and drops any pending Handler messages. The presenter is set by
 * BaseFragmentMembersInjector.
 */
package com.example.ucast.module.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.example.ucast.LocalApplication;
import com.example.ucast.R;
import com.example.ucast.component.CoreComponent;
import com.example.ucast.util.Logger;
import com.example.ucast.widget.EmptyLayout;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * 描述：Fragment基类
 */
public abstract class BaseFragment<T extends BasePresenter>
        extends RxFragment
        implements Handler.Callback, BaseView, EmptyLayout.OnRetryListener {

    protected Context mContext;
    /**
     * Null until BaseFragmentMembersInjector assigns it.
     */
    protected T presenter;
    //是否延迟加载
    private boolean lazyLoaded = false;
    //是否显示错误页面
    private boolean errorPending = false;
    //是否待隐藏加载页面
    private boolean loadingPending = false;
    //错误信息
    private String errorMessage;
    private Unbinder unbinder;
    private Handler mHandler;

    //缺省页
    @BindView(R.id.empty_layout)
    protected EmptyLayout mEmptyLayout;

    protected View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.debug("----->onCreateView" + getClass().getSimpleName());
        // Example: the first call inflates and binds. After the view is destroyed and recreated,
        // mRootView is non-null, so the same views are returned and the subclass hooks are not
        // re-run.
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), null);
            unbinder = ButterKnife.bind(this, mRootView);
            //初始化布局
            initViews();
            //初始化数据
            initData(savedInstanceState);
        }

        // The only other place unbinder becomes null is onDestroy, so this covers a destroyed
        // instance showing its cached view again.
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this, mRootView);
        }

        // If empty_layout is still absent, hideLoading sets the flag again and the request stays
        // pending.
        if (loadingPending) {
            hideLoading();
        }

        if (errorPending) {
            showError(errorMessage);
        }

        // Detaches the cached root from its old container; adding a view that already has a parent
        // throws IllegalStateException.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads once when the page is already visible at activity creation. lazyLoaded stops
        // repeats. The hint is replayed whole, so a subclass's own hint handling, skipped while
        // its views were unbound, runs too.
        if (this.getUserVisibleHint() && mRootView != null && !lazyLoaded) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView, mRootView is null and nothing loads; onActivityCreated then replays
        // the hint.
        if (isVisibleToUser && mRootView != null && !lazyLoaded) {
            lazyLoadIfNeeded();
        }
    }

    /**
     * The once-only checks live in the callers; this method always loads and then marks the
     * fragment as loaded.
     */
    public void lazyLoadIfNeeded() {
        //执行一次懒加载
        lazyLoad(false);
        lazyLoaded = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding nulls mEmptyLayout, so any later hideLoading or showError call is only
        // recorded as pending.
        unbinder.unbind();
        unbinder = null;
        if (mHandler != null) {
            // A null token removes every queued message and callback, so none reaches
            // handleMessage after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 获取布局id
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

    @Override
    public void showLoading() {
        if (null != mEmptyLayout) {
            mEmptyLayout.setEmptyStatus(EmptyLayout.STATUS_LOADING);
        }
    }

    public void hideLoading() {
        // mEmptyLayout is null before binding and after onDestroy, so the hide is deferred rather
        // than dropped.
        if (null != mEmptyLayout) {
            mEmptyLayout.hide();
            loadingPending = false;
        } else {
            loadingPending = true;
        }
    }

    @Override
    public void showError(String errorMessage) {
        if (null != mEmptyLayout) {
            mEmptyLayout.setEmptyStatus(EmptyLayout.STATUS_ERROR);
            // 设置加载监听
            mEmptyLayout.setRetryListener(this);
            errorPending = false;
        } else {
            // Stored only on the deferred path, because the replay in onCreateView needs it.
            this.errorMessage = errorMessage;
            errorPending = true;
        }
    }

    @Override
    public void onRetry() {
        //执行一次懒加载
        lazyLoadIfNeeded();
    }

    public <T> LifecycleTransformer<T> bindLifecycle() {
        return this.bindToLifecycle();
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilDestroy() {
        // Ends the subscription when the fragment reaches DESTROY, whatever event was current when
        // it was subscribed.
        return this.bindUntilEvent(FragmentEvent.DESTROY);
    }

    public CoreComponent getAppComponent() {
        return LocalApplication.getAppComponent();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves messages unhandled; subclasses override to act on messages sent
        // through handler().
        return false;
    }

    protected final Handler handler() {
        // Created on first use, on the calling thread's Looper; onDestroy clears its queue.
        if (mHandler == null) {
            mHandler = new Handler(this);
        }
        return mHandler;
    }
}
