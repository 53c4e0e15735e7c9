/*
 * Adapts an RxJava Consumer so that each event it receives goes to the subclass's onEvent.
 */
package com.example.library.rxbus;

import io.reactivex.functions.Consumer;

public abstract  class RxBusSubscriber<T> implements Consumer<T> {

    @Override
    public void accept(T event) throws Exception {
        onEvent(event);
    }
    protected abstract void onEvent(T event);
}
