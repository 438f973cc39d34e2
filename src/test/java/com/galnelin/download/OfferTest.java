/*
 * Tests the special offer: the countdown service that the home screen starts, its tick broadcasts
 * and stored seconds, and the offer being fetched again when the countdown reaches zero. It also
 * covers the offer screen's content and links, offer video pause, resume and release, and routing
 * of the offer action by type. setUp only marks the manual completed; each test launches the
 * activity itself, so a test can change the server's offers first. Time is moved with
 * ShadowSystemClock followed by a main-looper idle, and about() allows one second of flooring.
 */
package com.galnelin.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnelin.download.config.TaskQueue;
import com.galnelin.download.server.BackendServer;
import com.galnelin.download.service.SpecialOfferCountDownService;
import com.galnelin.download.ui.InstructionFragment;
import com.galnelin.download.ui.SpecialOfferFragment;
import com.galnelin.download.ui.TutorialFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfferTest {
    private BackendServer server;
    private AppAct act;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        AppHarness.freshStatics();
        MyApp.getSettings().setManualCompleted(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void homeCountdownServiceTicksAndOfferIsFetchedAgainOnceAtZero() {
        act = AppHarness.launch();
        // Launching home starts the countdown service, and the stored seconds left are just under
        // 86400, one day.
        Intent started = shadowOf(act.getApplication()).getNextStartedService();
        assertEquals(SpecialOfferCountDownService.class.getName(), started.getComponent().getClassName());
        long left = MyApp.getSettings().getOfferSecondsLeft();
        assertTrue(left > 86300 && left <= 86400);
        assertEquals(View.VISIBLE, act.findViewById(R.id.specialoffer_view).getVisibility());
        // 3661 s is 1 h 1 min 1 s. Starting from 86400, the hours, minutes and seconds fields show
        // "22:", "58:" and "59", which sum to 82739, that is, left minus 3661.
        advance(3661);
        long shown = Long.parseLong(text(R.id.timing_hours_textview).replace(":", "")) * 3600
                + Long.parseLong(text(R.id.timing_minutes_textview).replace(":", "")) * 60
                + Long.parseLong(text(R.id.timing_seconds_textview));
        about(left - 3661, shown);
        assertTrue(text(R.id.timing_minutes_textview).matches("\\d\\d:"));

        List<Long> ticks = new ArrayList<>();
        act.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Collects millis_left from each tick broadcast, with -1 when the extra is absent.
                ticks.add(intent.getLongExtra("millis_left", -1));
            }
        }, new IntentFilter("com.galnelin.download.COUNTDOWN_TICK"));
        // The stored seconds are set to 100 before the service is built from the same intent and
        // started, so this instance counts down from 100.
        MyApp.getSettings().setOfferSecondsLeft(100);
        ServiceController<SpecialOfferCountDownService> service =
                Robolectric.buildService(SpecialOfferCountDownService.class, started).create().startCommand(0, 1);
        advance(3);
        about(97, MyApp.getSettings().getOfferSecondsLeft());
        // (ms + 999) / 1000 rounds up: a last tick of 96500 ms gives 97.
        about(97, (ticks.get(ticks.size() - 1) + 999) / 1000);
        service.destroy();

        // Opening the offer screen and going back brings home back before the long wait.
        tap(R.id.backcover_view_offer);
        act.onBackPressed();
        AppHarness.settle(300);
        // Clearing the offer and then moving a full day drives the countdown to zero, which
        // fetches it again. Afterwards the offer view is hidden.
        MyApp.specialOffer = null;
        advance(86400);
        assertTrue(AppHarness.idleUntil(() -> MyApp.specialOffer != null));
        assertEquals(View.GONE, act.findViewById(R.id.specialoffer_view).getVisibility());
        AppHarness.settle(500);
        // After 500 ms more, exactly two log entries mention SpecialOfferRest@: one fetch at
        // launch and one at zero.
        assertEquals(2, ShadowLog.getLogs().stream().filter(l -> String.valueOf(l.msg).contains("SpecialOfferRest@")).count());
    }

    @Test
    public void offerVideoPausesInTheBackgroundAndBackReleasesIt() {
        // The offer gets a video before launch, so the offer screen plays it instead of hiding
        // videoView1.
        server.offers.get(0).getAsJsonObject().addProperty("video", "videos/manual.mp4");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TaskQueue.mediaBaseUrl + "videos/manual.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        act = AppHarness.launch();
        tap(R.id.backcover_view_offer);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) act.findViewById(R.id.videoView1)).getFakeSurfaceHolder();
        // The fake surface holder fires nothing itself, so surfaceCreated is called by hand to
        // start the player.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        ShadowMediaPlayer player = players.get(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Pausing the activity pauses the player, and resuming starts it again.
        AppHarness.controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        AppHarness.controller.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Back from the offer screen releases the player to END.
        act.onBackPressed();
        AppHarness.settle(300);
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void offerScreenShowsTheOfferCountsDownAndOpensLinks() {
        act = AppHarness.launch();
        tap(R.id.backcover_view_offer);
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof SpecialOfferFragment);
        JsonObject offer = server.offers.get(0).getAsJsonObject();
        assertEquals(offer.get("title").getAsString(), text(R.id.special_offer_title));
        assertEquals(offer.get("subtitle").getAsString(), text(R.id.special_offer_subtitle));
        assertEquals(offer.get("text").getAsString(), text(R.id.special_offer_text));
        // Prices are shown as the number, a space and the ruble sign.
        assertEquals("1990 ₽", text(R.id.special_offer_price));
        assertEquals("990 ₽", text(R.id.special_offer_discounted_price));
        ImageView image = act.findViewById(R.id.special_offer_image);
        // When the offer has no video, the image loads and the video view stays gone.
        assertTrue(AppHarness.idleUntil(() -> AppHarness.loaded(image)));
        assertEquals(View.GONE, act.findViewById(R.id.videoView1).getVisibility());

        long left = MyApp.getSettings().getOfferSecondsLeft();
        String before = text(R.id.countdown_timer);
        // Two seconds later, the stored seconds have dropped by two and the timer text has
        // changed.
        advance(2);
        about(left - 2, MyApp.getSettings().getOfferSecondsLeft());
        assertTrue(!before.equals(text(R.id.countdown_timer)));

        String uid = MyApp.getSettings().getUserId();
        // The main button opens the redirect URL with source=special_offer, the uid, and the
        // encoded target carrying the uid. The terms button opens termsUrl unchanged.
        tap(R.id.button);
        assertEquals(TaskQueue.redirectUrl + "?source=special_offer&uid=" + uid + "&url="
                + URLEncoder.encode("https://example.org/vip?uid=" + uid, StandardCharsets.UTF_8), opened());
        tap(R.id.buttonTerms);
        assertEquals(TaskQueue.termsUrl, opened());
        // The offer start time stored locally matches what the server recorded for this user under
        // key "7".
        assertEquals(Long.valueOf(MyApp.getSettings().getOfferStartTime()),
                server.user(MyApp.getSettings().getCachedToken()).offerStarts.get("7"));
    }

    @Test
    public void offerActionOpensInstructionOrTutorial() {
        JsonObject action = server.offers.get(0).getAsJsonObject().getAsJsonArray("actions").get(0).getAsJsonObject();
        // Each pass changes the same action's type on the server, then resets statics and
        // relaunches so the new type is fetched. cast throws if the tagged fragment has the wrong
        // type.
        for (Class<?> page : new Class<?>[]{InstructionFragment.class, TutorialFragment.class}) {
            String type = page == InstructionFragment.class ? "instruction" : "tutorial";
            action.addProperty("type", type);
            AppHarness.freshStatics();
            act = AppHarness.launch();
            tap(R.id.backcover_view_offer);
            tap(R.id.button);
            assertNotNull(page.cast(act.getSupportFragmentManager().findFragmentByTag(type)));
        }
    }

    /** The clock may move a few ms between two reads, and the app floors ms to seconds. */
    private static void about(long expected, long actual) {
        // With expected 97, both 97 and 96 pass.
        assertTrue(expected + " vs " + actual, actual == expected || actual == expected - 1);
    }

    private void advance(long seconds) {
        // Moving the clock alone runs nothing, so the main looper is idled to run timers and posts
        // that are now due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String opened() {
        // Fails with NullPointerException if the last action started no activity.
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private void tap(int id) {
        act.findViewById(id).performClick();
        AppHarness.settle(300);
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }
}
