package com.galnelin.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galnelin.download.ui.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void withoutBackendTheQueueMovesOnAndHomeOpens() throws Exception {
        AppAct act = Robolectric.buildActivity(AppAct.class).setup().get();
        for (int i = 0; i < 100 && !(act.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof HomeFragment); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof HomeFragment);
    }
}
