/*
 * Robolectric tests that launch the whole app against a local BackendServer and check the chat
 * screens end to end: the chat list's order and unread counts, the support chat's history,
 * sending, image upload and image viewer, the home tab's read-only channel, and a deep link into a
 * chat. Each test resets library statics and starts a fresh server before launching, and shuts the
 * server down after. Answers come on other threads, so each check polls the main looper through
 * idleUntil instead of asserting once. texts reads rows by binding every adapter position into a
 * measured holder, so it also sees rows that are off screen.
 */
package com.galnelin.download;

import static com.galnelin.download.AppHarness.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galnelin.download.config.TaskQueue;
import com.galnelin.download.server.BackendServer;
import com.galnelin.download.ui.ChatFragment;
import com.galnelin.download.ui.ChatListFragment;
import com.galnelin.download.ui.ImageDialogFragment;
import com.galnelin.download.ui.TrackedFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private BackendServer server;

    @Before
    public void start() throws Exception {
        // Runs before the server starts and before any launch, so no receiver or cached file path
        // from an earlier test is left over.
        AppHarness.freshStatics();
        server = BackendServer.start();
        MyApp.getSettings().setManualCompleted(true);
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    @Test
    public void chatListShowsChatsByOrderingCountsPushesAndOpensATappedChat() {
        // Changes the fourth chat's ordering on the server before launch; the asserted title order
        // then shows the list follows ordering.
        server.chats.get(3).getAsJsonObject().addProperty("ordering", 0);
        AppAct act = AppHarness.launch();
        act.findViewById(R.id.download_tab).performClick();
        assertTrue(idleUntil(() -> fragment(act) instanceof ChatListFragment && texts(list(act), R.id.chat_title).size() == 3));
        assertEquals(List.of("Экспресс дня", "Galnelin", "VIP прогнозы"), texts(list(act), R.id.chat_title));
        // Only rows whose count view is visible are collected, so one entry means exactly one chat
        // shows a count.
        assertEquals(List.of("2"), texts(list(act), R.id.chat_count));

        // A post to chat 2 while the list is open: a second count appearing shows the list updates
        // without reopening.
        server.post(2, author(), "Новый прогноз", null);
        assertTrue(idleUntil(() -> texts(list(act), R.id.chat_count).equals(List.of("2", "1"))));

        row(list(act), 2).performClick();
        assertTrue(idleUntil(() -> chatOpen(act)));
        assertEquals("VIP прогнозы", ((TextView) act.findViewById(R.id.backcover_title)).getText().toString());
        // The post made while the list was open also shows up in the chat's history.
        assertTrue(idleUntil(() -> texts(messages(act), R.id.message_text).contains("Новый прогноз")));
    }

    @Test
    public void supportChatShowsHistorySendsTextAndImagesAndOpensAnImage() {
        // Turned off for this test, so the greeting asserted below has to come from the history
        // request.
        server.socketHistory = false;
        AppAct act = AppHarness.launch();
        act.findViewById(R.id.intiate_chat_tab).performClick();
        assertTrue(idleUntil(() -> chatOpen(act)));
        assertEquals("Поддержка", ((TextView) act.findViewById(R.id.backcover_title)).getText().toString());
        assertTrue(idleUntil(() -> texts(messages(act), R.id.message_text).contains("Здравствуйте! Напишите нам, если есть вопросы.")));
        RecyclerView history = messages(act);
        // Drawing the list runs the sticky header decoration, which lays out its header view so
        // its text and width can be read.
        history.draw(new Canvas(Bitmap.createBitmap(history.getWidth(), history.getHeight(), Bitmap.Config.ARGB_8888)));
        TextView header = ReflectionHelpers.getField(history.getItemDecorationAt(0), "headerText");
        assertFalse(header.getText().toString().isEmpty());
        // Checks that the header's text area is at least as wide as the text needs, so the date is
        // not cut off.
        assertTrue(header.getWidth() - header.getTotalPaddingLeft() - header.getTotalPaddingRight()
                >= Layout.getDesiredWidth(header.getText(), header.getPaint()));

        assertTrue(act.findViewById(R.id.chat_input_panel).isShown());
        ((EditText) act.findViewById(R.id.chat_input)).setText("Когда прогноз?");
        act.findViewById(R.id.chat_send).performClick();
        assertTrue(idleUntil(() -> texts(messages(act), R.id.message_text).contains("Когда прогноз?")));
        // The server's last received message carries the sent text.
        assertEquals("Когда прогноз?", server.messages.get(server.messages.size() - 1).get("text").getAsString());
        // Only one row shows a visible name, so the greeting row has a name and the sent message
        // does not.
        assertEquals(List.of("Поддержка"), texts(messages(act), R.id.message_name));

        act.findViewById(R.id.chat_pick_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        // Registered under the picked URI so the fragment's openInputStream reads these bytes.
        shadowOf(act.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // texts gives the position for views that are not TextViews, so one entry means exactly
        // one image row.
        assertTrue(idleUntil(() -> texts(messages(act), R.id.message_image).size() == 1));
        String file = server.uploads.keySet().iterator().next();
        assertArrayEquals(png, server.uploads.get(file));

        // That entry is the image row's adapter position, used to tap it.
        int at = Integer.parseInt(texts(messages(act), R.id.message_image).get(0));
        row(messages(act), at).findViewById(R.id.message_image).performClick();
        assertTrue(idleUntil(() -> act.getSupportFragmentManager().findFragmentByTag("IMAGE") != null));
        ImageDialogFragment dialog = (ImageDialogFragment) act.getSupportFragmentManager().findFragmentByTag("IMAGE");
        // The dialog gets the media base URL joined with the uploaded file's name.
        assertEquals(TaskQueue.mediaBaseUrl + file, dialog.getArguments().getString("IMAGE"));
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void homeTabShowsTheMainChannel() {
        AppAct act = AppHarness.launch();
        act.findViewById(R.id.download_tab).performClick();
        assertTrue(idleUntil(() -> fragment(act) instanceof ChatListFragment));
        act.findViewById(R.id.home_tab).performClick();
        assertTrue(idleUntil(() -> fragment(act) instanceof TrackedFragment
                && texts(messages(act), R.id.message_text).contains("Прогноз дня: тотал больше 2.5")));
        assertFalse(act.findViewById(R.id.chat_input_panel).isShown());
    }

    @Test
    public void deepLinkOpensItsChatOnceThenTabsWorkAndALaterHomeOpensOnTheHomeTab() {
        // The link's data reaches MyApp.deepLinkUri in AppAct.onCreate.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), AppAct.class).setData(Uri.parse("galnelin://chat/2"));
        AppAct act = Robolectric.buildActivity(AppAct.class, link).setup().get();
        assertTrue(idleUntil(() -> chatOpen(act)));
        assertEquals("VIP прогнозы", ((TextView) act.findViewById(R.id.backcover_title)).getText().toString());
        assertTrue(idleUntil(() -> texts(messages(act), R.id.message_text).contains("VIP: экспресс из трёх событий")));

        act.findViewById(R.id.download_tab).performClick();
        assertTrue(idleUntil(() -> fragment(act) instanceof ChatListFragment && texts(list(act), R.id.chat_title).size() == 3));
        // No ordering override in this test, so the fresh server's own order is expected here.
        assertEquals(List.of("Galnelin", "VIP прогнозы", "Экспресс дня"), texts(list(act), R.id.chat_title));
        // Waits and checks again, so the deep link does not reopen its chat after the user has
        // left it.
        AppHarness.settle(500);
        assertTrue(fragment(act) instanceof ChatListFragment);

        act.findViewById(R.id.home_avatar_icon).performClick();
        AppHarness.settle(300);
        act.onBackPressed();
        assertTrue(idleUntil(() -> fragment(act) instanceof TrackedFragment));
    }

    private static JsonObject author() {
        JsonObject a = new JsonObject();
        a.addProperty("id", 1);
        a.addProperty("first_name", "Galnelin");
        return a;
    }

    private static Fragment fragment(AppAct act) {
        return act.getSupportFragmentManager().findFragmentById(R.id.fragmentHome);
    }

    private static boolean chatOpen(AppAct act) {
        // Compares the exact class, so a ChatFragment subclass shown in the same container does
        // not count as an open chat.
        return fragment(act) != null && fragment(act).getClass() == ChatFragment.class;
    }

    private static RecyclerView list(AppAct act) {
        return act.findViewById(R.id.chat_list);
    }

    private static RecyclerView messages(AppAct act) {
        return act.findViewById(R.id.chat_messages);
    }

    /** The row at position, scrolled into view, as the user taps it. */
    private static View row(RecyclerView rv, int position) {
        // Scrolls first and settles, so the list has bound a holder at that position before it is
        // looked up.
        rv.scrollToPosition(position);
        AppHarness.settle(200);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The texts of id in each row the adapter binds, where the row takes height in the list and
     * the view is visible; rows are reused across positions, as the list recycles them.
     */
    @SuppressWarnings("unchecked")
    private static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv == null ? null : (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        RecyclerView.ViewHolder h = null;
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            // A holder is reused while the view type stays the same and created anew when it
            // changes, as the list's own recycling does.
            if (h == null || h.getItemViewType() != a.getItemViewType(i)) h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            // Width is the list's exact width and height follows the row's layout params, so a row
            // that takes no height is skipped below.
            h.itemView.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY), ViewGroup.getChildMeasureSpec(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0, h.itemView.getLayoutParams().height));
            View v = h.itemView.findViewById(id);
            if (h.itemView.getMeasuredHeight() > 0 && v != null && v.getVisibility() == View.VISIBLE) {
                // TextViews give their text; any other view gives its position as a string.
                out.add(v instanceof TextView ? ((TextView) v).getText().toString() : String.valueOf(i));
            }
        }
        return out;
    }
}
