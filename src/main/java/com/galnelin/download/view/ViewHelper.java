/*
 * Small helpers for common view changes: showing or hiding views with VISIBLE or GONE, and
 * applying colour resources resolved through the stored Context.
 */
package com.galnelin.download.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galnelin.download.base.BaseHelper;

public class ViewHelper extends BaseHelper {

    private final Context context;

    public ViewHelper(Context context) {
        this.context = context;
    }

    /**
     * Hiding uses GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
     */
    public void setVisible(View v, boolean isVisible) {
        if (isVisible)
            v.setVisibility(View.VISIBLE);
        else
            v.setVisibility(View.GONE);
    }

    public void show(View v) {
        setVisible(v, true);
    }

    public void hide(View v) {
        setVisible(v, false);
    }

    /**
     * res is a colour resource id, not a colour value; ContextCompat resolves it against the
     * stored context.
     */
    public void setBackgroundColorRes(View v, int res) {
        v.setBackgroundColor(ContextCompat.getColor(context, res));
    }

    public void setTextColorRes(TextView v, int res) {
        v.setTextColor(ContextCompat.getColor(context, res));
    }

    public void setImageResourceId(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }
}
