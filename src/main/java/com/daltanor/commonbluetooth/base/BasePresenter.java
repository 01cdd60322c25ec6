package com.daltanor.commonbluetooth.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the presenters that a BaseActivity drives. The view is held weakly and dropped once the
 * activity is destroyed, so view() may return null.
 */
public class BasePresenter<V extends BaseView> {

    /** One worker shared by all presenters, so device commands never overlap. */
    public static final ExecutorService singleThreadExectuor = Executors.newSingleThreadExecutor();

    /** Runs posted work on the main thread. */
    protected final Handler delayedHandler = new Handler(Looper.getMainLooper());

    private final WeakReference<V> view;

    public BasePresenter(V view) {
        this.view = new WeakReference<>(view);
    }

    public V view() {
        return view.get();
    }

    /** The view's context, or null once the view is gone. */
    public Context getContext() {
        V v = view();
        return v == null ? null : v.getContext();
    }

    /** The app's default SharedPreferences. */
    public SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    public void onInit(Intent intent) {
    }

    public void optionalOnCreate(Intent intent) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    void detachView() {
        view.clear();
    }
}
