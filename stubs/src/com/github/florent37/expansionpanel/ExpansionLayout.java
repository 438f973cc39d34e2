// Stand-in for ExpansionPanel's ExpansionLayout (com.github.florent37:expansionpanel): shows or hides its content.
package com.github.florent37.expansionpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpansionLayout extends FrameLayout {
    private boolean expanded;

    public ExpansionLayout(Context context) {
        this(context, null);
    }

    public ExpansionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpansionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
    }

    /**
     * The animated flag is ignored here, and visibility switches at once, whereas the library
     * animates the change.
     */
    public void toggle(boolean animated) {
        expanded = !expanded;
        setVisibility(expanded ? VISIBLE : GONE);
    }
}
