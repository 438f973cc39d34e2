// Stand-in for ExpansionPanel's ExpansionLayoutCollection: the app opens each layout on its own
// (openOnlyOne(false)), so the collection leaves its layouts as they are.
package com.github.florent37.expansionpanel.viewgroup;

import com.github.florent37.expansionpanel.ExpansionLayout;

public class ExpansionLayoutCollection {
    public ExpansionLayoutCollection add(ExpansionLayout expansion) {
        return this;
    }

    public ExpansionLayoutCollection openOnlyOne(boolean openOnlyOne) {
        return this;
    }
}
