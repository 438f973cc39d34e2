// Stand-in for ExpansionPanel's ExpansionHeader: a tap toggles the ExpansionLayout named by app:expansion_layout.
package com.github.florent37.expansionpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ExpansionHeader extends FrameLayout {
    private int expansionLayoutId;
    private boolean toggleOnClick = true;
    private ExpansionLayout expansionLayout;

    public ExpansionHeader(Context context) {
        this(context, null);
    }

    public ExpansionHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpansionHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("expansion_layout".equals(name)) expansionLayoutId = attrs.getAttributeResourceValue(i, 0);
                if ("expansion_toggleOnClick".equals(name)) toggleOnClick = attrs.getAttributeBooleanValue(i, true);
            }
        }
        setOnClickListener(v -> {
            if (toggleOnClick && getExpansionLayout() != null) expansionLayout.toggle(true);
        });
    }

    public ExpansionLayout getExpansionLayout() {
        if (expansionLayout == null && expansionLayoutId != 0 && getParent() instanceof View) {
            expansionLayout = ((View) getParent()).findViewById(expansionLayoutId);
        }
        return expansionLayout;
    }
}
