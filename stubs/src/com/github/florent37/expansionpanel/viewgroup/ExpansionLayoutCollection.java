// Stand-in for ExpansionPanel's ExpansionLayoutCollection: with openOnlyOne, opening one layout collapses the others.
package com.github.florent37.expansionpanel.viewgroup;

import com.github.florent37.expansionpanel.ExpansionLayout;

import java.util.ArrayList;
import java.util.List;

public class ExpansionLayoutCollection {
    private final List<ExpansionLayout> expansions = new ArrayList<>();
    private boolean openOnlyOne = true;

    private final ExpansionLayout.Listener listener = (layout, expanded) -> {
        if (expanded && openOnlyOne) {
            for (ExpansionLayout other : expansions) {
                if (other != layout) other.collapse(true);
            }
        }
    };

    public ExpansionLayoutCollection add(ExpansionLayout expansion) {
        if (expansion != null && !expansions.contains(expansion)) {
            expansions.add(expansion);
            expansion.addListener(listener);
        }
        return this;
    }

    public ExpansionLayoutCollection openOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
        return this;
    }
}
