package com.example.library.net;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Thread switching and timers shared by the library and the app.
 */
public class RxManager {

    /**
     * Work on an io thread, results on the main thread.
     */
    public static <T> ObservableTransformer<T, T> Scheduler() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Work and results both on io threads, so a download can be written to disk in onNext.
     */
    public static <T> ObservableTransformer<T, T> SchedulerDownLoad() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io());
            }
        };
    }

    /**
     * Calls onNext once on the main thread after millis milliseconds; dispose to cancel.
     */
    public static Disposable delay(long millis, Consumer<? super Long> onNext) {
        return Observable.timer(millis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext);
    }

    /**
     * Countdown on the main thread: down(seconds), down(seconds - 1), … down(0) one second apart,
     * then downFinish(). Dispose to stop it.
     */
    public static Disposable downTime(final int seconds, final downCallBack callBack) {
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(seconds + 1)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long tick) {
                        return seconds - tick;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        callBack.downFinish();
                    }
                })
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long nowTime) {
                        callBack.down(nowTime);
                    }
                });
    }

    public interface downCallBack {
        void down(long nowTime);

        void downFinish();
    }
}
