/*
 * Abstract base for fragments opened with attachFragment. It ignores permission results.
 */
package com.galnelin.download.fragment;

public abstract class SecondaryFragment extends BaseFragment {

    @Override
    public void onPermissionResult(int requestCode, boolean result) {
        //NOP
    }
}
