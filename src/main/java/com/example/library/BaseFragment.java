package com.example.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.library.callback.ResultCallBack;
import com.example.library.event.EventCenter;
import com.example.library.rxbus.RxBusHelper;
import com.example.library.rxbus.RxBusSubscriber;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base fragment: mContext is set in onAttach, the view is inflated from getLayoutId() and
 * initViewAndEvents() runs once that view exists. When isRegistReceiveEvent() is true,
 * EventCenter events on the RxBus reach onGetEvent on the main thread while the view exists
 * (onViewCreated to onDestroyView).
 */
public abstract class BaseFragment extends Fragment {
    private static final int REQUEST_CODE_FOR_RESULT = 0x101;

    protected Context mContext;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private ResultCallBack resultCallBack;

    protected abstract int getLayoutId();

    /**
     * Called from onViewCreated, so the view and the Activity's views are available.
     */
    protected abstract void initViewAndEvents();

    protected abstract boolean isRegistReceiveEvent();

    protected abstract void onGetEvent(EventCenter eventCenter);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isRegistReceiveEvent()) {
            RxBusHelper.doOnMainThread(EventCenter.class, compositeDisposable, new RxBusSubscriber<EventCenter>() {
                @Override
                protected void onEvent(EventCenter event) {
                    onGetEvent(event);
                }
            });
        }
        initViewAndEvents();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        compositeDisposable.clear();
    }

    protected void goToActivity(Class<?> cls) {
        startActivity(new Intent(mContext, cls));
    }

    protected void goToActivityWithBundle(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(mContext, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Starts intent for a result; callBack gets (RESULT_OK, data) only when the result is
     * RESULT_OK. One request at a time: a new call replaces a pending callBack.
     */
    public void goToActivityForResult(Intent intent, ResultCallBack callBack) {
        resultCallBack = callBack;
        startActivityForResult(intent, REQUEST_CODE_FOR_RESULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FOR_RESULT) {
            ResultCallBack callBack = resultCallBack;
            resultCallBack = null;
            if (callBack != null && resultCode == Activity.RESULT_OK) {
                callBack.getResultCallBackIntent(resultCode, data);
            }
        }
    }

    protected void postEvent(EventCenter<?> eventCenter) {
        RxBusHelper.post(eventCenter);
    }
}
