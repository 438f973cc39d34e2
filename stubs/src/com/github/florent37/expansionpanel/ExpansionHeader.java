// Stand-in for ExpansionPanel's ExpansionHeader: a tap toggles the ExpansionLayout named by app:expansion_layout.
package com.github.florent37.expansionpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ExpansionHeader extends FrameLayout {
    private int expansionLayoutId;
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
                if ("expansion_layout".equals(attrs.getAttributeName(i))) expansionLayoutId = attrs.getAttributeResourceValue(i, 0);
            }
        }
        setOnClickListener(v -> {
            if (getExpansionLayout() != null) expansionLayout.toggle(true);
        });
    }

    private ExpansionLayout getExpansionLayout() {
        if (expansionLayout == null && expansionLayoutId != 0 && getParent() instanceof View) {
            expansionLayout = ((View) getParent()).findViewById(expansionLayoutId);
        }
        return expansionLayout;
    }
}
