/*
 * View contract that the base activity and fragment implement for loading state, error state, and
 * lifecycle-bound streams.
 */
package com.example.ucast.module.base;

import com.trello.rxlifecycle2.LifecycleTransformer;

public interface BaseView {

    void showLoading();

    void showError(String message);

    <T> LifecycleTransformer<T> bindUntilDestroy();

}
