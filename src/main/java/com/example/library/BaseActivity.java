/*
 * Base Activity that the app's screens extend: subclasses supply the layout and hooks through
 * abstract methods, and get helpers for navigation, results, events, fragments and the soft
 * keyboard. Result callbacks wait in resultCallBacks, keyed by request code, between
 * goToActivityForResult and onActivityResult. mContext is assigned before the first hook runs, and
 * compositeDisposable keeps the bus subscription from onCreate until onDestroy. dispatchTouchEvent
 * sees each touch before the views do and hides the keyboard on a press outside the focused
 * EditText.
 */
package com.example.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.library.Utils.StatusBarUtil;
import com.example.library.callback.ResultCallBack;
import com.example.library.event.EventCenter;
import com.example.library.rxbus.RxBusHelper;
import com.example.library.rxbus.RxBusSubscriber;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base screen: onCreate sets the layout from getLayoutId(), applies the status bar flags,
 * subscribes to EventCenter events on the RxBus when isRegistReceiveEvent() is true and then calls
 * initViewAndEvents(); onResume calls requestDataOnResume(). The subscription ends in onDestroy.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The same object as this, assigned in onCreate before any hook is called; null before
     * onCreate.
     */
    protected Context mContext;
    /**
     * Holds the RxBus subscription added in onCreate; it is disposed in onDestroy, and a disposed
     * CompositeDisposable also disposes anything added to it later.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Pending result callbacks keyed by request code; a second request with the same code replaces
     * the earlier callback, and each entry is removed when its result arrives.
     */
    private final SparseArray<ResultCallBack> resultCallBacks = new SparseArray<>();
    /**
     * When true, a touch outside the focused EditText hides the keyboard.
     */
    private boolean clickSpaceHideSoft = true;

    /**
     * Layout resource handed to setContentView in onCreate, before any status bar flags are
     * applied.
     */
    protected abstract int getLayoutId();

    /**
     * Runs last in onCreate, after the content view and the event subscription exist, so views can
     * be looked up here.
     */
    protected abstract void initViewAndEvents();

    /**
     * Runs on every onResume, including the first one after onCreate, so data is requested again
     * each time the screen comes back to the front.
     */
    protected abstract void requestDataOnResume();

    /**
     * Every EventCenter posted on the RxBus, delivered on the main thread.
     */
    protected abstract void onGetEvent(EventCenter eventCenter);

    protected abstract boolean isRegistReceiveEvent();

    /**
     * True draws the content under a transparent status bar.
     */
    protected abstract boolean isTransParentStateBar();

    /**
     * True gives dark status bar icons.
     */
    protected abstract boolean isHighLightStateBar();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        // transparencyBar overwrites the system UI flags with the layout-only ones, so it must run
        // before StatusBarLightMode; in the other order the dark-icon flag would be wiped.
        if (isTransParentStateBar()) {
            StatusBarUtil.transparencyBar(this);
        }
        if (isHighLightStateBar()) {
            StatusBarUtil.StatusBarLightMode(this);
        }
        if (isRegistReceiveEvent()) {
            // The subscriber is an anonymous inner class holding a reference to this Activity,
            // which is why it is added to compositeDisposable for onDestroy to end.
            RxBusHelper.doOnMainThread(EventCenter.class, compositeDisposable, new RxBusSubscriber<EventCenter>() {
                @Override
                protected void onEvent(EventCenter event) {
                    onGetEvent(event);
                }
            });
        }
        initViewAndEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestDataOnResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dispose rather than clear, since the Activity is finished and the container is not
        // reused.
        compositeDisposable.dispose();
    }

    protected void goToActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    protected void goToActivityWithBundle(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Starts intent for a result; callBack gets (RESULT_OK, data) only when the result is
     * RESULT_OK, and is dropped otherwise.
     */
    public void goToActivityForResult(Intent intent, int requestCode, ResultCallBack callBack) {
        // Stored before starting, so the callback is in place when onActivityResult comes back.
        resultCallBacks.put(requestCode, callBack);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ResultCallBack callBack = resultCallBacks.get(requestCode);
        // A request code that was never registered gives null from get, so such results reach only
        // super.
        resultCallBacks.remove(requestCode);
        if (callBack != null && resultCode == RESULT_OK) {
            callBack.getResultCallBackIntent(resultCode, data);
        }
    }

    protected void postEvent(EventCenter<?> eventCenter) {
        RxBusHelper.post(eventCenter);
    }

    protected void addFragment(int containerId, Fragment fragment) {
        addFragment(containerId, fragment, null);
    }

    /**
     * Shows fragment if it is already added, otherwise adds it to containerId under tag.
     */
    protected void addFragment(int containerId, Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // isAdded is checked so an already added fragment is shown instead of added a second time,
        // which the FragmentManager rejects with an exception.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment, tag);
        }
        // commit is carried out later, not at once, and throws if called after the Activity's
        // state has been saved.
        transaction.commit();
    }

    /**
     * Hides every given fragment that is added; null elements are skipped.
     */
    protected void hideFragment(Fragment... fragments) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // All hides go into one transaction so they take effect together; an empty argument list
        // commits an empty transaction.
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }

    protected void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because the input method shows only for the view that holds
        // input focus.
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }

    protected void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view of the window works here, since only its window token is used.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void setClickSpaceHideSoft(boolean clickSpaceHideSoft) {
        this.clickSpaceHideSoft = clickSpaceHideSoft;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so this happens once at the start of a gesture; the event
        // is passed on below in every case.
        if (clickSpaceHideSoft && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focus = getCurrentFocus();
            if (focus instanceof EditText) {
                int[] location = new int[2];
                focus.getLocationOnScreen(location);
                // Bounds are compared in screen coordinates, as getRawX/getRawY and location both
                // are. Example: an EditText at (40, 300) sized 600×120 keeps the keyboard for a
                // press at (100, 350) and hides it for one at (100, 500), since 500 > 420.
                if (ev.getRawX() < location[0] || ev.getRawX() > location[0] + focus.getWidth()
                        || ev.getRawY() < location[1] || ev.getRawY() > location[1] + focus.getHeight()) {
                    hideSoftInput(focus);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
