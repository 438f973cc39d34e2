/*
 * Runs the first-launch manual against BackendServer: video pages, action buttons that open a link
 * or an instruction or tutorial dialog, completion reporting, and player release on back. setUp
 * edits the server's manual list before launch so that a tutorial page exists. It also registers
 * fake media so the shadow player can start, and records every player created. The manual is not
 * marked completed, so the launch opens VideoPlayerFragment, and page() checks the shown title,
 * body and first action against the server JSON for that index.
 */
package com.galnelin.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galnelin.download.config.TaskQueue;
import com.galnelin.download.server.BackendServer;
import com.galnelin.download.ui.InstructionFragment;
import com.galnelin.download.ui.TrackedFragment;
import com.galnelin.download.ui.TutorialFragment;
import com.galnelin.download.ui.VideoPlayerFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManualTest {
    /**
     * Players in creation order; index 0 belongs to the first page.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private BackendServer server;
    private AppAct act;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        AppHarness.freshStatics();
        // A copy of page 1 is retitled and its first action changed to "tutorial". set(2, …) puts
        // it at index 2 and returns the page it displaced, which add then appends, so [p0, p1, p2]
        // becomes [p0, p1, tutorial, p2].
        JsonObject tutorial = server.manuals.get(1).getAsJsonObject().deepCopy();
        tutorial.addProperty("title", "Шаг 2б. Обучение");
        tutorial.getAsJsonArray("actions").get(0).getAsJsonObject().addProperty("type", "tutorial");
        server.manuals.add(server.manuals.set(2, tutorial));
        // Media info of 5000 ms duration with no preparation delay lets the shadow player prepare
        // and start for this URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TaskQueue.mediaBaseUrl + "videos/manual.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        act = AppHarness.launch();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void videoManualPagesActionsAndCompletion() {
        assertTrue(inner() instanceof VideoPlayerFragment);
        page(0);
        assertEquals(1, players.size());
        SurfaceView video = act.findViewById(R.id.videoView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(video).getFakeSurfaceHolder();
        // The fake surface holder never fires its callbacks by itself, so surfaceCreated is called
        // by hand. Only after this does the player start and the loading overlay disappear.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(View.GONE, act.findViewById(R.id.loadingOverlay).getVisibility());

        String uid = MyApp.getSettings().getUserId();
        // The first page's action opens a VIEW intent to the redirect URL with source=manual, the
        // uid, and the URL-encoded target that itself carries the uid.
        tap(R.id.b_action1);
        Intent link = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(TaskQueue.redirectUrl + "?source=manual&uid=" + uid + "&url="
                + URLEncoder.encode("https://example.org/register?uid=" + uid, StandardCharsets.UTF_8), link.getDataString());
        // The next button turns disabled as soon as it is tapped and is enabled again only once
        // page 1's new player has started.
        act.findViewById(R.id.button_pn).performClick();
        assertFalse(act.findViewById(R.id.button_pn).isEnabled());
        page(1);
        assertTrue(AppHarness.idleUntil(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED
                && act.findViewById(R.id.button_pn).isEnabled()));
        // Page 1's action shows the instruction dialog; page 2, the inserted one, shows the
        // tutorial dialog.
        tap(R.id.b_action1);
        assertTrue(act.getSupportFragmentManager().findFragmentByTag("instruction") instanceof InstructionFragment);
        next(2);
        tap(R.id.b_action1);
        assertTrue(act.getSupportFragmentManager().findFragmentByTag("tutorial") instanceof TutorialFragment);
        next(3);
        // On the last page, the next button's label becomes the manualboom string.
        assertEquals(act.getString(R.string.manualboom), text(R.id.button_pn));

        Fragment home = AppHarness.home(act);
        // The final tap replaces the home fragment, shows the tracked tab and reports one
        // completion. The extra 500 ms settle then confirms that no second report follows.
        tap(R.id.button_pn);
        assertTrue(AppHarness.idleUntil(() -> AppHarness.home(act) != home && inner() instanceof TrackedFragment
                && server.manualsCompleted.size() == 1));
        AppHarness.settle(500);
        assertEquals(1, server.manualsCompleted.size());
        assertEquals(uid, server.manualsCompleted.get(0));
        assertTrue(MyApp.getSettings().isManualCompleted());
    }

    @Test
    public void instructionAndTutorialPagesOpenBookmakerLinksOnlyWithDeviceIdAndBackReleasesThePlayer() throws Exception {
        String uid = MyApp.getSettings().getUserId(), deviceId = MyApp.deviceId;
        // Stands in for a tapped link: only getUrl and getMethod answer, and every other method
        // returns null. The URL is the raw-resource path of the link name used in the pages' href.
        WebResourceRequest tap = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl")
                        ? Uri.parse("file:///android_res/raw/1xBet") : method.getName().equals("getMethod") ? "GET" : null);
        // Raw page names and dialog tags are paired by index: page 1 opens the instruction, page 2
        // the tutorial.
        String[] pages = {"what", "obuchenie"}, tags = {"instruction", "tutorial"};
        for (int i = 0; i < 2; i++) {
            next(i + 1);
            tap(R.id.b_action1);
            DialogFragment dialog = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tags[i]);
            WebView web = dialog.getView().findViewById(R.id.webview);
            // The dialog's WebView loads the page's raw HTML, which must contain the link that the
            // proxy request imitates.
            assertEquals("file:///android_res/raw/" + pages[i] + ".html", shadowOf(web).getLastLoadedUrl());
            try (InputStream in = act.getResources().openRawResource(act.getResources().getIdentifier(pages[i], "raw", act.getPackageName()))) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("href=\"1xBet\""));
            }
            // The client consumes the link and opens the redirect URL with the uid and encoded
            // target, here without a source parameter.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap));
            Intent site = shadowOf(act).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, site.getAction());
            assertEquals(TaskQueue.redirectUrl + "?uid=" + uid + "&url="
                    + URLEncoder.encode("https://example.org/1xbet?uid=" + uid, StandardCharsets.UTF_8), site.getDataString());
            // With MyApp.deviceId replaced, the same link starts no activity. The real id is
            // restored before the next pass.
            MyApp.deviceId = "0";
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap);
            assertNull(shadowOf(act).getNextStartedActivity());
            MyApp.deviceId = deviceId;
            dialog.dismiss();
        }
        // The last player created belongs to the current page, and back must release it to END.
        ShadowMediaPlayer last = players.get(players.size() - 1);
        act.onBackPressed();
        AppHarness.settle(300);
        assertEquals(ShadowMediaPlayer.State.END, last.getState());
    }

    /**
     * Taps next and then checks that the given page is shown.
     */
    private void next(int page) {
        tap(R.id.button_pn);
        page(page);
    }

    private void page(int page) {
        JsonObject manual = server.manuals.get(page).getAsJsonObject();
        assertEquals(manual.get("title").getAsString(), text(R.id.title));
        assertEquals(manual.get("text").getAsString(), text(R.id.body));
        JsonObject action = manual.getAsJsonArray("actions").get(0).getAsJsonObject();
        // A "finish" action hides the action button; any other type shows it with the action's
        // text.
        boolean shown = !action.get("type").getAsString().equals("finish");
        assertEquals(shown ? View.VISIBLE : View.GONE, act.findViewById(R.id.b_action1).getVisibility());
        if (shown) assertEquals(action.get("text").getAsString(), text(R.id.b_action1));
    }

    private void tap(int id) {
        act.findViewById(id).performClick();
        AppHarness.settle(300);
    }

    private Fragment inner() {
        return act.getSupportFragmentManager().findFragmentById(R.id.fragmentHome);
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }
}
