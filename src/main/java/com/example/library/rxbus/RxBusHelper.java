/*
 * Posts events to the default RxBus and subscribes an RxBusSubscriber to the stream RxBus returns
 * for an event type. Events are delivered either on the Android main thread or on an io thread.
 * Each subscription is added to the given CompositeDisposable so that clearing it ends the
 * subscription; with a null composite, nothing here keeps the Disposable.
 */
package com.example.library.rxbus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RxBusHelper {
    public static void post(Object event) {
        RxBus.getDefault().post(event);
    }

    public static void doOnMainThread(Class<?> eventType, final CompositeDisposable subscription, RxBusSubscriber onNext) {
        Disposable disposable = RxBus.getDefault().toObservable(eventType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onNext);
        if (subscription != null) {
            subscription.add(disposable);
        }
    }

    public static void doOnWorkThread(Class<?> eventType, final CompositeDisposable subscription, RxBusSubscriber onNext) {
        Disposable disposable = RxBus.getDefault().toObservable(eventType)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(onNext);
        if (subscription != null) {
            subscription.add(disposable);
        }
    }
}
