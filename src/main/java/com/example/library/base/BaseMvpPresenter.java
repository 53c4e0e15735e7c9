/*
 * Base presenter that keeps a view between attachView and dettachview and gathers subscriptions in
 * a CompositeDisposable. That CompositeDisposable is created on the first addDisPosable, and
 * removeDisposable disposes everything collected so far.
 */
package com.example.library.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 持有activity或者fragment，作为viewPresnter层的父类。dettachview 清楚对view的引用
 * @param <V>
 */
public class BaseMvpPresenter<V extends BaseView> implements BasePresenter<V> {
    protected V view;
    protected CompositeDisposable disposables;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void dettachview() {
        if (view != null) {
            view = null;
        }
    }

    public void addDisPosable(Disposable disposable){
        if (disposable==null)return;
        if (disposables==null)disposables=new CompositeDisposable();
        disposables.add(disposable);
    }

    public void removeDisposable(){
        if (disposables!=null){
            // The disposed composite stays in the field, and RxJava disposes anything added to it
            // later straight away.
            disposables.dispose();
        }
    }

}
