/*
 * A minimal PrimaryFragment that only inflates a placeholder layout; its destroy, view-ready and
 * permission callbacks add no behaviour of their own.
 */
package com.galnelin.download.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnelin.download.R;
import com.galnelin.download.fragment.PrimaryFragment;

public class PlaceholderFragment extends PrimaryFragment {
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_placeholder_onliner, container, false);
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    public void onPermissionResult(int requestCode, boolean isGranted) {

    }
}
