/*
 * Contract for binding a BaseView to a presenter and releasing it again.
 */
package com.example.library.base;

/**
 * view与presenter的绑定
 * @param <V>
 */
public interface BasePresenter<V extends BaseView> {
    void attachView(V view);

    void dettachview();
}
