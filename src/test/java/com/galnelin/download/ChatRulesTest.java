/*
 * Checks the chat model and helper rules: how AllChats derives display fields from JSON and merges
 * a later copy, and how MessageEntity copies and derives fields from another message. It also
 * checks which query ChatWebSocketClient connects with and which incoming frames reach its
 * callback, and when InfiniteScrollListener asks for more rows. Inputs are built from
 * single-quoted JSON through one shared Gson, a local MockWebServer, or a RecyclerView laid out by
 * hand. Some tests first write app-wide values through MyApp settings, which the models then read.
 */
package com.galnelin.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnelin.download.aentity.AllChats;
import com.galnelin.download.aentity.CommandEntity;
import com.galnelin.download.aentity.MessageEntity;
import com.galnelin.download.aentity.UserEntity;
import com.galnelin.download.uttils.InfiniteScrollListener;
import com.galnelin.download.websocket.ChatWebSocketClient;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
    /**
     * One Gson serves every test; fromJson reads leniently by default, which is why the
     * single-quoted JSON literals below parse.
     */
    private static final Gson GSON = new Gson();

    private static AllChats chat(String json) {
        return GSON.fromJson(json, AllChats.class);
    }

    @Test
    public void allChatsDerivesTitleCountsLastAndPinnedMessages() {
        // The chat tag must be stored before generateFields runs: with tag "tips", the title
        // "#tips - Новости" comes out as "Новости", so the tag prefix and its separator are
        // stripped.
        MyApp.getAppContext().getSharedPreferences("galnelin_settings", 0).edit().putString("chat_tag", "tips").commit();
        AllChats c = chat("{'id':9,'title':'#tips - Новости','subscribers_count':'1250','last_message':{'id':1,'text':'первое'},"
                + "'fixed_message':{'id':4,'text':'*важно*'}}");
        // The getters below read values that only generateFields fills: "1250" becomes "1250
        // subscribers", and the asterisk-marked pinned text "*важно*" becomes "<b>важно</b>".
        c.generateFields();
        assertEquals("Новости", c.getTitle());
        assertEquals("1250 subscribers", c.getSubsCnt());
        assertEquals("первое", c.getmLastMsgText());
        assertEquals("<b>важно</b>", c.getPinnedMsgText());
        assertEquals(4, c.getPinnedMsgId());

        // set merges a later copy into c: the id stays 9 rather than taking 5, while title, count,
        // pinned message and unread count are replaced. The last message "первое" survives because
        // the source has none, the video is not copied, and the pinned text stays raw as "*сырой*"
        // with no bold conversion.
        c.set(chat("{'id':5,'title':'Другой','alias':'x','type':'chat','unread_messages_count':3,'ordering':2,'video':'v.mp4',"
                + "'subscribers_count':'7','fixed_message':{'id':6,'text':'*сырой*'}}"));
        assertEquals(9, c.getChatId());
        assertEquals("Другой", c.getTitle());
        assertEquals("7 subscribers", c.getSubsCnt());
        assertEquals("первое", c.getmLastMsgText());
        assertNull(c.getVideo());
        assertEquals("*сырой*", c.getPinnedMsgText());
        assertEquals(6, c.getPinnedMsgId());
        assertEquals(3, c.getUnreadMessagesCount());
    }

    @Test
    public void allChatsPreviewAndReadOnlyFollowTypeAndAccess() {
        // Shared JSON tail that gives every chat an underscore-marked description and an
        // asterisk-marked last message, so each preview shows which source it came from by its
        // tag.
        String last = ",'description':'_описание_','last_message':{'id':1,'text':'*текст*'}}";
        AllChats closedChannel = chat("{'id':1,'title':'a','type':'channel','have_access':false" + last);
        AllChats openChannel = chat("{'id':2,'title':'b','type':'channel','have_access':true" + last);
        AllChats closedDialog = chat("{'id':3,'title':'c','type':'dialog','have_access':false" + last);
        for (AllChats c : List.of(closedChannel, openChannel, closedDialog)) c.generateFields();
        // Only a channel without access previews its description, in italics; an open channel and
        // even a closed dialog preview the last message in bold.
        assertEquals("<i>описание</i>", closedChannel.getTitleAdd());
        assertEquals("<b>текст</b>", openChannel.getTitleAdd());
        assertEquals("<b>текст</b>", closedDialog.getTitleAdd());
        // This chat never had generateFields called and has no last message, so it has no preview
        // at all.
        assertNull(chat("{'id':4,'title':'d','type':'dialog','have_access':true}").getTitleAdd());

        // Read-only does not follow have_access alone: a closed channel and a chat with no type
        // are read-only, but a closed dialog and a plain "chat" are not.
        assertTrue(closedChannel.isReadOnlyMode());
        assertTrue(chat("{'id':5,'title':'e'}").isReadOnlyMode());
        assertFalse(closedDialog.isReadOnlyMode());
        assertFalse(chat("{'id':6,'title':'f','type':'chat'}").isReadOnlyMode());
    }

    @Test
    public void messageEntitySetCopiesAndDerivesAndChatIdFillsOnlyWhenUnset() {
        // The stored user id "42" equals the message author's id, which is what makes isMyMessage
        // true below.
        MyApp.getSettings().setUserId("42");
        MessageEntity from = GSON.fromJson("{'id':7,'chat_id':0,'time':1797336000,'text':'*Привет*','image':'uploads/a.png',"
                + "'user':{'id':42,'first_name':'Иван','avatar':'a.png'}}", MessageEntity.class);
        UserEntity me = GSON.fromJson("{'id':42}", UserEntity.class);
        MessageEntity m = new MessageEntity();
        // set copies from another message but not its id, so m keeps 0 instead of 7. It bolds the
        // asterisk text and turns the relative avatar and image paths into URLs ending in those
        // paths.
        m.set(from, me);
        assertEquals(0, m.getId());
        assertEquals("<b>Привет</b>", m.getMessageAsHtml());
        assertEquals("15.12", m.getDateWithLocale());
        assertEquals("Иван", m.getFirst_name());
        assertTrue(m.getAvatarUrl().endsWith("/a.png"));
        assertTrue(m.getImageUrl().endsWith("/uploads/a.png"));
        assertTrue(m.isMyMessage());
        assertEquals(42, m.getUserId());

        // A chat id of 0 counts as unset: the first call fills in 3, and the second call, with 8,
        // is ignored.
        m.setChatIdIfNull(3);
        assertEquals(3, m.getChatId());
        m.setChatIdIfNull(8);
        assertEquals(3, m.getChatId());
    }

    @Test
    public void socketQueryHoldsTheGivenFiltersDropsNonObjectFramesAndReportsAFailure() throws Exception {
        // received holds frames the server got from the client; got holds one entry per client
        // callback.
        List<String> received = new ArrayList<>();
        List<String> got = new ArrayList<>();
        try (MockWebServer web = new MockWebServer()) {
            // For any frame other than "x", the server answers with an array, a bare string and an
            // object, each carrying an error. For "x" it sends only the malformed "{".
            web.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override public void onMessage(WebSocket ws, String text) {
                    received.add(text);
                    if (text.equals("x")) {
                        ws.send("{");
                        return;
                    }
                    ws.send("[{\"error\":\"array\"}]");
                    ws.send("\"error\"");
                    ws.send("{\"error\":\"object\"}");
                }
            }));
            web.start();
            HttpUrl to = web.url("/");
            // Rewrites every request's host and port to the mock server, keeping path and query,
            // so the client's own fixed endpoint lands here.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .url(chain.request().url().newBuilder().host(to.host()).port(to.port()).build()).build())).build();
            // The last constructor argument, "ref", is sent as the first text frame once the
            // socket opens, as the received assertion below shows.
            ChatWebSocketClient socket = new ChatWebSocketClient(client, GSON, new ChatWebSocketClient.ChatCallback() {
                @Override public void onMessages(List<MessageEntity> m) { got.add("messages"); }
                @Override public void onChats(List<AllChats> c) { got.add("chats"); }
                @Override public void onError(String text) { got.add(text); }
                @Override public void onCommand(CommandEntity c) { got.add("command"); }
            }, "T", "ref");
            // Arguments map in order to from_message=7, created_at_less_than=100,
            // created_at_greater_than=50, created_at_between=50,100 and chat_id=5, all after the
            // token.
            socket.connect(7L, 100L, 50L, "50,100", 5L);
            RecordedRequest req = web.takeRequest();
            assertEquals("/ws/chat?token=T&chat_id=5&from_message=7&created_at_less_than=100&created_at_greater_than=50"
                    + "&created_at_between=50,100", req.getPath());
            // Waits for the first callback, then settles 200 ms so any late frames would arrive
            // too. Only the object frame's error text "object" is reported; the array and the bare
            // string are dropped.
            assertTrue(AppHarness.idleUntil(() -> !got.isEmpty()));
            AppHarness.settle(200);
            assertEquals(List.of("object"), got);
            assertEquals(List.of("{\"text\":\"ref\",\"image\":\"\",\"type\":\"text\"}"), received);

            // A second upgrade is queued for the reconnect below.
            web.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() { }));
            // The server answers "x" with "{", and the unparseable frame adds a second callback
            // entry, the reported failure.
            socket.sendText("x");
            assertTrue(AppHarness.idleUntil(() -> got.size() == 2));
            // Connecting again with every filter null still opens a new upgrade request, answered
            // by the second queued response.
            socket.connect(null, null, null, null, 5L);
            assertNotNull(web.takeRequest(5, TimeUnit.SECONDS));
            socket.disconnect();
        }
    }

    @Test
    public void infiniteScrollAsksOncePerItemCountNearTheTop() {
        List<Integer> asked = new ArrayList<>();
        // A one-element array lets the adapter and the callback share an item count that the test
        // can change.
        int[] count = {100};
        RecyclerView rv = new RecyclerView(RuntimeEnvironment.getApplication());
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int t) {
                TextView v = new TextView(p.getContext());
                // Rows 10 px high in a 100 px view mean about ten rows are visible at once.
                v.setLayoutParams(new RecyclerView.LayoutParams(100, 10));
                return new RecyclerView.ViewHolder(v) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder h, int i) { }
            @Override public int getItemCount() { return count[0]; }
        });
        // The callback ignores the page argument and records the item count at the moment it asks.
        InfiniteScrollListener listener = new InfiniteScrollListener(page -> asked.add(count[0]));
        // An upward scroll around position 90 is far from the top, so nothing is requested.
        rv.scrollToPosition(90);
        layout(rv);
        listener.onScrolled(rv, 0, -10);
        assertEquals(List.of(), asked);

        // Near the top, two scroll events produce only one request, because the listener asks once
        // per item count.
        rv.scrollToPosition(3);
        layout(rv);
        listener.onScrolled(rv, 0, -10);
        listener.onScrolled(rv, 0, -10);
        assertEquals(List.of(100), asked);

        // After the list grows to 150 items, the next upward scroll near the top asks again.
        count[0] = 150;
        rv.getAdapter().notifyDataSetChanged();
        layout(rv);
        listener.onScrolled(rv, 0, -10);
        assertEquals(List.of(100, 150), asked);
    }

    /**
     * The view is never attached to a window, so it is measured and laid out by hand at 100 by 100
     * px. Without this, scrollToPosition would not change which rows are visible.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 100, 100);
    }
}
