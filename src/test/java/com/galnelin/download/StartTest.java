package com.galnelin.download;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void withoutBackendTheQueueMovesOnAndHomeOpens() {
        assertNotNull(AppHarness.home(AppHarness.launch()));
    }
}
