/*
 * Base dialog fragment that inflates its layout once and reuses the cached root view whenever the
 * view is created again. hideLoading and showError calls made while empty_layout is unbound are
 * recorded and replayed on the next onCreateView. The first lazyLoad(false) runs once, when the
 * fragment is both visible and has a root view. showLoading, bindUntilDestroy and onRetry from its
 * interfaces are left to subclasses.
 */
package com.example.ucast.module.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.example.ucast.R;
import com.example.ucast.widget.EmptyLayout;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;

/**
 * 描述：DialogFragment基类
 */
public abstract class BaseDialogFragment<T extends BasePresenter>
        extends RxDialogFragment
        implements Handler.Callback, BaseView, EmptyLayout.OnRetryListener {

    protected Context mContext;
    //是否延迟加载
    private boolean lazyLoaded = false;
    //是否显示错误页面
    private boolean errorPending = false;
    //是否待隐藏加载页面
    private boolean loadingPending = false;
    //错误信息
    private String errorMessage;

    //缺省页
    @BindView(R.id.empty_layout)
    protected EmptyLayout mEmptyLayout;

    protected ViewGroup rootView;
    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews and initData run only on the first inflation; later calls reuse the same views
        // and state.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(getLayoutId(), null);
            unbinder = ButterKnife.bind(this, rootView);
            //初始化布局
            initViews();
            //初始化数据
            initData(savedInstanceState);
        }

        // unbinder is only cleared in onDestroy, so this rebinds the cached root if the instance
        // is shown again after that.
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this, rootView);
        }

        // Replays requests that arrived while mEmptyLayout was null.
        if (loadingPending) {
            hideLoading();
        }

        if (errorPending) {
            showError(errorMessage);
        }

        // The cached root may still be attached to its previous parent; Android throws
        // IllegalStateException when adding a view that already has one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Handles the case where the visibility hint arrived before the view existed, so
        // setUserVisibleHint could not load then.
        if (this.getUserVisibleHint() && rootView != null && !lazyLoaded) {
            //执行一次懒加载
            lazyLoad(false);
            lazyLoaded = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // lazyLoaded limits this to one load per instance, even if the hint is toggled several
        // times.
        if (isVisibleToUser && rootView != null && !lazyLoaded) {
            //执行一次懒加载
            lazyLoad(false);
            lazyLoaded = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding sets mEmptyLayout to null, so later hideLoading or showError calls only set
        // the pending flags.
        unbinder.unbind();
        unbinder = null;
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

    public void hideLoading() {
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
            // The message is kept so the replay in onCreateView can pass it back here.
            this.errorMessage = errorMessage;
            errorPending = true;
        }
    }
}
