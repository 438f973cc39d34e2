/*
 * Base for activities that host one screen fragment in the flContent container and react to
 * task-queue events sent as local broadcasts. While the activity is resumed, its ApiReceiver
 * listens for six actions: REST and WS response and failure actions call start on the
 * application-wide TaskQueue, WS messages do not, and an empty-list action opens HomeFragment when
 * no screen is showing yet. Screens are built reflectively from their class and swapped in with
 * fragment replace transactions. Permission results are forwarded to the fragment in the
 * container, and the analytics session follows onResume and onPause.
 */
package com.galnelin.download.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galnelin.download.MyApp;
import com.galnelin.download.R;
import com.galnelin.download.config.TaskQueue;
import com.galnelin.download.ui.HomeFragment;
import com.galnelin.download.ui.PlaceholderFragment;
import com.galnelin.download.fragment.BaseFragment;
import com.galnelin.download.fragment.PrimaryFragment;
import com.yandex.metrica.YandexMetrica;

public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * Inner class so it can reach the activity's fragment manager and task queue.
     */
    class ApiReceiver extends BroadcastReceiver
    {
        private void onListEmpty() {
            // Opens the home screen only while the container is empty, so an empty-list event
            // after a screen is already shown changes nothing.
            if (getSupportFragmentManager().findFragmentById(R.id.flContent) == null) openScreen(HomeFragment.class);
        }

        private void onRestResponse() {
            BaseActivity.this.getApiManager().getCurrentTaskClass();
        }

        private void onSocketMessage() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared by exact string, matching the filter built in onResume; an
            // action not listed falls through with no effect.
            String act = intent.getAction();
            if ("ACTION_API_REQUEST_LIST_IS_EMPTY".equals(act)) {
                onListEmpty();
                return;
            }
            if ("ACTION_API_RESPONSE_REST".equals(act)) {
                onRestResponse();
                BaseActivity.this.getApiManager().start();
                return;
            }
            if ("ACTION_API_RESPONSE_WS".equals(act)) {
                BaseActivity.this.getApiManager().start();
                return;
            }
            if ("ACTION_API_RESPONSE_WS_MESSAGE".equals(act)) {
                onSocketMessage();
                return;
            }
            if ("ACTION_API_RESPONSE_REST_FAILD".equals(act)) {
                BaseActivity.this.getApiManager().start();
                return;
            }
            if ("ACTION_API_RESPONSE_WS_FAILD".equals(act)) {
                BaseActivity.this.getApiManager().start();
            }
        }
    }

    private BaseFragment currentScreen;
    private BaseFragment defaultScreen;
    /**
     * Created in the constructor, so the same object is registered in onResume and unregistered in
     * onPause.
     */
    private ApiReceiver apiReceiver;

    public BaseActivity() {
        String logTag = "R_A_" + getClass().getSimpleName();
        this.apiReceiver = new ApiReceiver();
    }

    // Falls back to the default screen if the class cannot be instantiated.
    private BaseFragment createScreen(Class<? extends BaseFragment> clazz)
    {
        // Logs the requested class name before instantiation is attempted.
        Log.w("TAGGG2", clazz.getName());
        // The fallback is the cached default screen, so repeated failures return the same
        // PlaceholderFragment instance.
        BaseFragment f = getDefaultScreen();
        try {
            // newInstance needs an accessible no-argument constructor; any exception thrown here
            // is printed and the default is returned.
            f = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    public void setCurrentScreen(BaseFragment fragment) {
        this.currentScreen = fragment;
    }

    protected TaskQueue getApiManager() {
        return MyApp.getFlowController();
    }

    public BaseFragment getCurrentScreen() {
        return this.currentScreen;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the session and unregistering mirror onResume, so broadcasts sent while the
        // activity is paused do not reach it.
        YandexMetrica.pauseSession(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.apiReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, is ignored; otherwise only
        // the first permission's result is passed on.
        if (grantResults.length <= 0) {
        } else {
            int firstResult = grantResults[0];
            // The answer goes to the screen that asked (BaseFragment.ensurePermission).
            ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.flContent))
                    .onPermissionResult(requestCode, firstResult == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        YandexMetrica.resumeSession(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_API_RESPONSE_REST");
        filter.addAction("ACTION_API_RESPONSE_REST_FAILD");
        filter.addAction("ACTION_API_RESPONSE_WS");
        filter.addAction("ACTION_API_RESPONSE_WS_MESSAGE");
        filter.addAction("ACTION_API_RESPONSE_WS_FAILD");
        filter.addAction("ACTION_API_REQUEST_LIST_IS_EMPTY");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.apiReceiver, filter);
    }

    public BaseFragment getDefaultScreen() {
        // Created on first request and kept, so every fallback from createScreen reuses one
        // placeholder.
        if (isNull(this.defaultScreen)) {
            this.defaultScreen = new PlaceholderFragment();
        }
        return this.defaultScreen;
    }

    public void showScreen(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            // The back-stack entry is named after the current screen's view id, so
            // setCurrentScreen must have been called with a fragment whose view exists.
            trx.addToBackStack(String.valueOf(getCurrentScreen().getView().getId()));
        }
        // replace removes whatever fragment sits in flContent; commit schedules the transaction
        // rather than running it at once.
        trx.replace(R.id.flContent, fragment);
        trx.commit();
    }

    protected void openScreen(Class<? extends PrimaryFragment> clazz) {
        // Screens opened this way never join the back stack.
        showScreen(createScreen(clazz), false);
    }

    protected boolean isNull(Object object) {
        return object == null;
    }

    /**
     * Empty hooks that subclasses may override.
     */
    public void onApiError(String error) {
    }

    public void onApiMessage(String message) {
    }
}
