/*
 * Common base for the app's screen fragments. It handles navigation through the host BaseActivity
 * and its fragment container, gives each fragment its own Realm opened lazily and closed in
 * onDestroy, checks runtime permissions, and provides tagged logging. Subclasses implement
 * onViewReady, which the final onViewCreated calls after storing the root view, and
 * onPermissionResult. New screens are created from their class by reflection, and the host's
 * default screen is used when that fails.
 */
package com.galnelin.download.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galnelin.download.MyApp;
import com.galnelin.download.R;
import com.galnelin.download.base.BaseActivity;
import com.galnelin.download.config.TaskQueue;
import com.galnelin.download.view.ViewHelper;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmQuery;

/**
 * Base class for UI fragments.
 * <p>
 * Provides shared helpers for navigation, Realm access, and common UI state.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * For example, a subclass named Foo logs under "R_F_Foo". The same string is used as the
     * fragment's transaction tag.
     */
    protected final String logTag = "R_F_" + this.getClass().getSimpleName();
    private Realm realm;
    /**
     * Tag of the fragment this one most recently placed, set in replaceFragment. It stays null
     * before then.
     */
    String currentTag;

    /**
     * The default screen is fetched before instantiation is tried, so it is returned whenever
     * newInstance throws. This needs the fragment to be attached to a host.
     */
    private BaseFragment createFragment(Class<? extends BaseFragment> fragmentClass) {
        Log.w("TAGGG", fragmentClass.getName());
        BaseFragment result = this.getHostActivity().getDefaultScreen();
        try {
            result = fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            logError("createAbsFrag");
        }
        return result;
    }

    /**
     * Throws ClassCastException when getActivity() does not return a BaseActivity.
     */
    private BaseActivity getHostActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        logInfo("onDetach:!!!!!!!!!!!");
    }

    /**
     * Delegates to the host's showScreen with false, which leaves the placement to the activity.
     */
    protected void showFragment(BaseFragment fragment) {
        this.getHostActivity().showScreen(fragment, false);
    }

    /**
     * Unlike attachFragment, this hands the new fragment to the host activity instead of replacing
     * the container itself.
     */
    protected void openNextFragment(Class<? extends PrimaryFragment> fragmentClass) {
        BaseFragment result = this.createFragment(fragmentClass);

        showFragment(result);
    }


    public abstract void onPermissionResult(int requestCode, boolean result);

    /**
     * Creates the fragment and places it in the container without adding a back-stack entry.
     */
    public void attachFragment(Class<? extends SecondaryFragment> cls) {
        BaseFragment result = createFragment(cls);
        result.onFragmentAttached(this);

        showNextFragment(result);
    }

    private void onFragmentAttached(BaseFragment baseFragment) {

    }

    /**
     * Writes the message four times at error level between two separator lines, so it is easy to
     * spot in the log.
     */
    protected void logError(String message) {
        Log.e(this.logTag, "======-----======");
        Log.e(this.logTag, "it`s ERROR!!!" + message);
        Log.e(this.logTag, "it`s ERROR!!!" + message);
        Log.e(this.logTag, "it`s ERROR!!!" + message);
        Log.e(this.logTag, "it`s ERROR!!!" + message);
        Log.e(this.logTag, "======-----======");
    }

    protected void logInfo(String message) {
        Log.i(this.logTag, message);
    }

    /**
     * The separator lines go out at info level and the message at warning level.
     */
    protected void logWarning(String msg) {
        Log.i(this.logTag, "======-----======");
        Log.w(this.logTag, "it`s ERROR???" + msg);
        Log.i(this.logTag, "======-----======");
    }

    protected void showMessage(String message) {
        this.getHostActivity().onApiMessage(message);
    }

    public void showDialog(String message) {
        this.getHostActivity().onApiError(message);
    }

    /**
     * Returns the app-wide TaskQueue from MyApp, shared by all fragments.
     */
    protected TaskQueue getAppManager() {
        return MyApp.getFlowController();
    }

    protected void handleBack() {
        this.getHostActivity().onBackPressed();
    }

    public String getCurrentTag() {
        return this.currentTag;
    }

    /**
     * Opens one Realm lazily and reuses it for the life of this fragment; onDestroy closes it.
     */
    protected Realm getRealm() {
        if (this.realm == null) {
            // Each fragment gets its own instance, which onDestroy must close.
            this.realm = MyApp.getDataStore().openRealm(this.getActivity());
        }
        return this.realm;
    }

    /**
     * Closes the Realm before calling super and clears the field, so a later getRealm would open a
     * fresh one.
     */
    @Override
    public void onDestroy() {
        if (this.realm != null) {
            this.realm.close();
            this.realm = null;
        }
        super.onDestroy();
    }

    protected ViewHelper getViewHelper() {
        return MyApp.getViewHelper();
    }

    /**
     * Replaces whatever is in R.id.fragmentHome and tags the new fragment with its logTag. When
     * toStack is true, Back returns to the previous fragment. commit only schedules the change, so
     * the host's current screen is set before the new fragment is actually attached.
     */
    private void replaceFragment(BaseFragment fragment, boolean toStack) {
        logDebugField("showFragActNext",
                "absFragAct",
                fragment.getClass().getSimpleName());
        logDebugFlag("showFragActNext",
                "isNextMode",
                toStack);
        FragmentTransaction fragMgr = getHostActivity().getSupportFragmentManager().beginTransaction();
        if (toStack) {
            fragMgr.addToBackStack(null);
        }

        fragMgr.replace(R.id.fragmentHome, fragment, fragment.logTag);
        this.currentTag = fragment.logTag;
        fragMgr.commit();
        this.getHostActivity().setCurrentScreen(fragment);
    }

    protected void showNextFragment(BaseFragment fragment) {
        replaceFragment(fragment, false);
    }

    protected boolean isNotNull(String value) {
        return !this.isNull(value);
    }

    /**
     * Works only after onViewCreated has stored rootView. An earlier call hits a null root view.
     */
    protected <T extends View> T findView(int id) {
        return this.rootView.findViewById(id);
    }

    /**
     * Final so that no subclass can skip storing the root view. Subclasses put their setup in
     * onViewReady instead.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;

        this.logInfo("onFragCreated.before");
        onViewReady();
        this.logInfo("onFragCreated.after");
    }

    protected abstract void onViewReady();

    protected boolean isNull(String value) {
        return value == null;
    }

    protected void logEvent(String group, String name) {

    }

    protected boolean isNullObject(Object value) {
        return value == null;
    }

    protected boolean isNotNullObject(Object value) {
        return !this.isNullObject(value);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.logInfo("onAttach: !!!!!!!!!!!!!!!!!!!");
    }

    /**
     * Opens this fragment's Realm on first use. The query belongs to that instance until
     * onDestroy.
     */
    protected <U extends RealmModel> RealmQuery<U> where(Class<U> modelClass) {
        return this.getRealm().where(modelClass);
    }

    /**
     * When the permission is already granted, onPermissionResult(requestCode, true) runs at once.
     * Otherwise the request goes through the activity, so the answer arrives at the activity's
     * permission callback and not at this fragment directly.
     */
    protected void ensurePermission(final String permission, final int requestCode) {
        final int checkValue = ContextCompat.checkSelfPermission(this.getActivity(), permission);
        if (PackageManager.PERMISSION_GRANTED == checkValue) {
            onPermissionResult(requestCode, true);
        } else {
            ActivityCompat.requestPermissions(this.getActivity(),
                    new String[]{permission},
                    requestCode);
        }
    }

    /**
     * For example, ("showFragActNext", "isNextMode", false) logs
     * "showFragActNext.isNextMode=false" at debug level.
     */
    protected void logDebugFlag(String level, String name, boolean val) {
        this.logDebugField(level, name, String.valueOf(val));
    }

    protected void logDebugField(String level, String name, String value) {
        Log.d(this.logTag, level + "." + name + "=" + value);
    }


    /**
     * Set in onViewCreated and read by findView.
     */
    private View rootView;
}
