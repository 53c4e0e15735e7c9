/*
 * retryWhen handler that resubscribes after a 2-second timer when the error is an IOException, up
 * to retryCount times. Any other error, and any IOException past the limit, goes downstream.
 */
package com.example.library.net;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class RetryFuction implements Function< Observable<Throwable>, Observable> {
  private int count;
  private int retryCount;
  public RetryFuction(int count){
        this.retryCount=count;
  }
    @Override
    public Observable apply( Observable<Throwable> throwableObservable) throws Exception {
        return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable throwable) throws Exception {
               // count belongs to the instance and is never reset. With retryCount 3, the first
               // three IOExceptions retry and the fourth is emitted as an error.
               if (throwable instanceof IOException&&count++<retryCount){
                   return Observable.timer(2, TimeUnit.SECONDS);
                 }else {
                   return Observable.error(throwable);
               }
            }
        });
    }

}
