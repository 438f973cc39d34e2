/*
 * Even with no BackendServer running, launch must still reach the home screen, and the chat input
 * panel must stay hidden.
 */
package com.galnelin.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void withoutBackendTheQueueMovesOnAndHomeOpens() {
        AppAct act = AppHarness.launch();
        assertNotNull(AppHarness.home(act));
        assertFalse(act.findViewById(R.id.chat_input_panel).isShown());
    }
}
