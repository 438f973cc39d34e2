/*
 * Checks the start-up sequence against BackendServer: the token, session, chat list, bookmakers,
 * manuals and special offer must be fetched and stored in MyApp statics, Settings and Realm. A
 * failed or rejected answer must be logged without stopping the steps after it. setUp starts a
 * fresh server, resets MyApp statics and deletes the stored BookEntity rows, so data from an
 * earlier test cannot satisfy an assertion. Ids stored by the app are compared, in order, with
 * those in the server's seed arrays.
 */
package com.galnelin.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galnelin.download.aentity.AllChats;
import com.galnelin.download.aentity.BookEntity;
import com.galnelin.download.aentity.ManualEntity;
import com.galnelin.download.feed.MessagesRest;
import com.galnelin.download.server.BackendServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class StartBackendTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        MyApp.specialOffer = null;
        MyApp.manualEntries = new ManualEntity[0];
        // A second test expects deviceId to stay "0" when the session update fails, so it is set
        // to this value before every test.
        MyApp.deviceId = "0";
        AppHarness.freshStatics();
        Realm r = realm();
        r.beginTransaction();
        r.delete(BookEntity.class);
        r.commitTransaction();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Collects the "id" of each element in array order, so the comparisons also check that the app
     * keeps the server's order.
     */
    private static List<Long> ids(Iterable<JsonElement> a) {
        List<Long> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject().get("id").getAsLong());
        return l;
    }

    private static Realm realm() {
        return MyApp.getDataStore().openRealm(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startLoadsTokenChatsBookmakersManualsAndOfferThenHome() {
        assertNotNull(AppHarness.home(AppHarness.launch()));
        // The server is new for each test, so the first user in its map is the one created by this
        // launch's token request.
        BackendServer.User u = server.users.values().iterator().next();
        assertEquals(u.token, MyApp.getSettings().getCachedToken());
        assertEquals(String.valueOf(u.id), MyApp.getSettings().getUserId());
        // The server creates a new session_id on each token request, and the app must store it as
        // deviceId.
        assertEquals(u.sessionId, MyApp.deviceId);
        List<Long> chats = new ArrayList<>();
        for (AllChats c : realm().where(AllChats.class).findAll()) chats.add(c.getChatId());
        assertEquals(ids(server.chats), chats);
        List<Long> books = new ArrayList<>();
        for (BookEntity b : realm().where(BookEntity.class).findAll()) books.add((long) b.getId());
        assertEquals(ids(server.bookmakers), books);
        List<Long> manuals = new ArrayList<>();
        for (ManualEntity m : MyApp.manualEntries) manuals.add((long) m.getId());
        assertEquals(ids(server.manuals), manuals);
        assertEquals(7, MyApp.specialOffer.getId());
        assertEquals(86400, MyApp.getSettings().getOfferDuration());
        // The app reports the offer start with a JSON PATCH of the user, which the server records
        // per offer id. The test waits for that report, then requires the same start time in
        // Settings.
        assertTrue(AppHarness.idleUntil(() -> u.offerStarts.containsKey("7")));
        assertEquals((long) u.offerStarts.get("7"), MyApp.getSettings().getOfferStartTime());
        // The token must not appear in any log message.
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) assertFalse(l.msg, String.valueOf(l.msg).contains(u.token));
    }

    @Test
    public void rejectedAnswersAreLoggedAndTheQueueMovesOn() {
        // The user update is answered with an empty object, and the chat list with an empty body.
        server.answers.put("PATCH /api/users/100", "{}");
        server.answers.put("GET /api/all-chats", "");
        Realm r = realm();
        r.beginTransaction();
        // A chat stored beforehand must survive the failed chat fetch, so a bad answer does not
        // wipe what is stored.
        r.createObject(AllChats.class, 99L);
        r.commitTransaction();
        assertNotNull(AppHarness.home(AppHarness.launch()));
        assertEquals(99, realm().where(AllChats.class).findFirst().getChatId());
        // The empty update answer leaves deviceId unchanged and logs a JSONException.
        assertEquals("0", MyApp.deviceId);
        // The bookmakers still arrive, which shows that the queue went on after both failures.
        assertEquals(ids(server.bookmakers).size(), realm().where(BookEntity.class).findAll().size());
        boolean sessionLogged = false, chatsLogged = false;
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
            sessionLogged |= l.msg != null && l.msg.contains("JSONException");
            chatsLogged |= l.tag.equals("R_O_AllChatsRest") && l.throwable != null;
        }
        assertTrue(sessionLogged);
        assertTrue(chatsLogged);
        MyApp.getFlowController().enqueueClass(MessagesRest.class).start();
        assertFalse(MyApp.getFlowController().isRunning());
    }

    @Test
    public void anErrorStatusIsAFailureAndKeepsTheStoredToken() {
        MyApp.getSettings().setCachedToken("stored");
        // A 500 status with a JSON body must count as a failure, and the token stored beforehand
        // must remain.
        server.answers.put("POST /api/token", "{\"message\":\"Server Error\"}");
        server.statuses.put("POST /api/token", 500);
        assertNotNull(AppHarness.home(AppHarness.launch()));
        assertEquals("stored", MyApp.getSettings().getCachedToken());
    }

    @Test
    public void lowestScoredOfferIsChosenTiesToTheFirst() {
        // The first seeded offer serves as a template and is removed, so only the three copies
        // built below are offered.
        JsonObject seed = server.offers.get(0).getAsJsonObject();
        server.offers.remove(0);
        // Each pair is {id, score}. The scores are 5, 2 and 2; the lowest, 2, is shared by 12 and
        // 13, and 12 comes first, so it must be chosen.
        int[][] offers = {{11, 5}, {12, 2}, {13, 2}};
        for (int[] o : offers) {
            JsonObject c = seed.deepCopy();
            c.addProperty("id", o[0]);
            c.getAsJsonObject("pivot").addProperty("score", o[1]);
            server.offers.add(c);
        }
        AppHarness.launch();
        assertEquals(12, MyApp.specialOffer.getId());
    }

    @Test
    public void processTagsMarksBoldItalicAndLineBreaks() {
        // *text* becomes <b>, _text_ becomes <i>, and both \r\n and a bare \n become a single
        // <br>.
        assertEquals("a <b>bold</b> b <i>it</i> c<br>d<br>e",
                MyApp.getFlowController().processTags("a *bold* b _it_ c\r\nd\ne"));
    }
}
