/*
 * Single-method callback that receives an int result code and an Intent holding the result data.
 */
package com.example.library.callback;

import android.content.Intent;

public interface ResultCallBack {
    void getResultCallBackIntent(int code, Intent data);
}
