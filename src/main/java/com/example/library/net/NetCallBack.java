/*
 * Base Observer for API calls that routes each item to onNetSuccess or onNetFailed. A Result whose
 * status is not 1 becomes an ApiException carrying that status and the server message. Stream
 * errors are logged and converted through ApiException.newApiException, which may show a toast.
 */
package com.example.library.net;

import com.example.library.Utils.MyLog;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public abstract class NetCallBack<T> implements Observer<T> {
    public abstract void onNetSuccess(T result);
    public abstract void onNetFailed(ApiException e);
    protected Disposable disposable;
    @Override
    public void onSubscribe(@NonNull Disposable d) {
        this.disposable=d;
    }

    @Override
    public void onNext(@NonNull T t) {
        if (t instanceof Result) {
            Result result = (Result) t;
            if (result.getStatus() == 1) {
                onNetSuccess(t);
            } else {
                // Going through newApiException keeps the status as the code, so status 3 also
                // starts the login screen.
                ApiException apiException = ApiException.newApiException(new ApiException(new Throwable(), result.getStatus()));
                apiException.setMsg(result.getMsg());
                onNetFailed(apiException);
            }
        } else {
            onNetSuccess(t);
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        MyLog.e(e.getMessage());
        onNetFailed(ApiException.newApiException(e));
    }

    @Override
    public void onComplete() {

    }

}
