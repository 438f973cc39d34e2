package com.galnelin.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galnelin.download.ui.HomeFragment;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Drives the app as Android would: OkHttp and the socket answer on their own threads, the UI on the main looper. */
final class AppHarness {
    private AppHarness() {
    }

    /** Runs the main looper until done holds, for up to 15 s; returns whether it held. */
    static boolean idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** Runs the main looper for about ms milliseconds, for answers that come without a visible end. */
    static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** The controller of the activity launch gave, to pause and resume it. */
    static org.robolectric.android.controller.ActivityController<AppAct> controller;

    /** Launches AppAct and waits until the start-up queue has run and Home is shown. */
    static AppAct launch() {
        controller = Robolectric.buildActivity(AppAct.class).setup();
        AppAct act = controller.get();
        assertTrue("Home opens", idleUntil(() -> home(act) != null && !MyApp.getFlowController().isRunning()));
        settle(500);
        return act;
    }

    /** Whether Picasso has put a loaded image (not its placeholder or error drawable) into the view. */
    static boolean loaded(android.widget.ImageView view) {
        return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    static HomeFragment home(AppAct act) {
        Object f = act.getSupportFragmentManager().findFragmentById(R.id.flContent);
        return f instanceof HomeFragment ? (HomeFragment) f : null;
    }

    /** Clears library statics an earlier test of the class left (its receivers, its files dir); call before launch. */
    static void freshStatics() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }
}
