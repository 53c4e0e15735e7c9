/*
 * Callbacks a presenter uses to show or hide a loading indicator with a message.
 */
package com.example.library.base;

public interface BaseView {
    void showLoading(String msg);
    void hideLoading();
}
