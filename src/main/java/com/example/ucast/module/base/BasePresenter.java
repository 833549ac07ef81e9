/*
 * Presenter contract injected into the base screens; none of them calls start.
 */
package com.example.ucast.module.base;

public interface BasePresenter {
    void start();
}
