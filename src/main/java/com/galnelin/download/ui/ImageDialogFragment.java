/*
 * A bottom sheet dialog that shows one image, loaded with Picasso from the URI string passed under
 * the "IMAGE" argument key. onStart widens the dialog window to full width with wrap-content
 * height, once the dialog exists.
 */
package com.galnelin.download.ui;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import com.galnelin.download.R;

public class ImageDialogFragment extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {
    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        // getDialog() is null when the fragment is not backed by a dialog, and the resize is
        // skipped then.
        if (d != null) {
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view_parent = inflater.inflate(R.layout.image_container_onliner, null);
        ImageView image = view_parent.findViewById(R.id.image);
        // Callers must set arguments holding an "IMAGE" string; without arguments, getArguments()
        // returns null and this line throws.
        String uri = getArguments().getString("IMAGE");
        Picasso.with(this.getContext()).load(Uri.parse(uri)).into(image);
        return view_parent;
    }
}
