/*
 * Drives the launched main activity against a local BackendServer: tab switching with header and
 * avatar, the manual video download, back navigation, profile editing with a photo picked, cropped
 * and uploaded, and FAQ answers expanding. setUp starts the server, resets statics and marks the
 * manual completed before launching, so the activity opens on the home screen rather than the
 * manual. Helpers tap a view and settle the main looper. Fragments are read from two containers:
 * fragmentHome holds the current tab's fragment and flContent holds screens that replace home,
 * such as the profile.
 */
package com.galnelin.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galnelin.download.server.BackendServer;
import com.galnelin.download.ui.ChatFragment;
import com.galnelin.download.ui.ChatListFragment;
import com.galnelin.download.ui.FaqFragment;
import com.galnelin.download.ui.ProfileFragment;
import com.galnelin.download.ui.TrackedFragment;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private BackendServer server;
    private AppAct act;

    @Before
    public void setUp() throws Exception {
        // The server runs before the launch so the app's first requests reach it. Marking the
        // manual completed makes the launch land on the home tabs instead of the manual player.
        server = BackendServer.start();
        AppHarness.freshStatics();
        MyApp.getSettings().setManualCompleted(true);
        act = AppHarness.launch();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void tabsSwitchHeaderAvatarAndVideoDownload() throws Exception {
        File video = new File(act.getFilesDir(), "videos/manual.mp4");
        // The custom video URL is set only once the download has finished, so waiting for it
        // ensures the file is complete. The URL is a content URI served through the app's file
        // provider, and the file's bytes equal the server's resource.
        assertTrue(AppHarness.idleUntil(() -> !MyApp.getSettings().getCustomVideoUrl().isEmpty()));
        assertEquals("content://com.galnelin.download.fileprovider/videos/manual.mp4", MyApp.getSettings().getCustomVideoUrl());
        assertArrayEquals(resource("/server/files/videos/manual.mp4"), Files.readAllBytes(video.toPath()));

        assertEquals(TrackedFragment.class, inner().getClass());
        // With no stored name, the header shows the user id, and the avatar placeholder is
        // visible.
        assertEquals(MyApp.getSettings().getUserId(), text(R.id.backcover_name));
        assertEquals(View.VISIBLE, act.findViewById(R.id.avatar_placeholder).getVisibility());
        // Each tab call checks the shown fragment, the selected background, the label colour and
        // the icon drawable.
        tab(R.id.download_tab, ChatListFragment.class, R.id.download_tab_label, R.id.home_tab_title_icon, R.drawable.chatfragmenttitle);
        // Choosing another tab returns the home tab's background to the unselected colour.
        assertEquals(color(R.color.home_tab_background), background(R.id.home_tab));
        tab(R.id.store_tab, FaqFragment.class, R.id.store_tab_label, R.id.store_tab_icon, R.drawable.selected_dislike);
        tab(R.id.intiate_chat_tab, ChatFragment.class, R.id.chats_tab_label, R.id.chats_tab_icon, R.drawable.ic_message);
        assertEquals("Поддержка", text(R.id.backcover_title));
        tab(R.id.home_tab, TrackedFragment.class, R.id.home_tab_label, R.id.home_tab_icon, R.drawable.oval);

        // Back from a non-home tab returns to the home tab instead of leaving. A second back then
        // finishes the activity.
        tap(R.id.download_tab);
        act.onBackPressed();
        AppHarness.settle(300);
        assertEquals(TrackedFragment.class, inner().getClass());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void avatarOpensProfileThatSavesNamePhoneAndPhoto() throws Exception {
        MyApp.getSettings().setUserName("Иван");
        // The stored phone "+7 (912) 345-67-89" is shown as the ten digits 9123456789, without the
        // country code or punctuation.
        MyApp.getSettings().setUserPhone("+7 (912) 345-67-89");
        tap(R.id.home_avatar_icon);
        assertTrue(content() instanceof ProfileFragment);
        EditText name = act.findViewById(R.id.userName), phone = act.findViewById(R.id.userPhone);
        assertEquals("Иван", name.getText().toString());
        assertEquals("9123456789", phone.getText().toString());
        // A name of only a space counts as empty: saving shows a toast and stays on the profile
        // screen.
        name.setText(" ");
        tap(R.id.userNameLayout);
        assertEquals("Введите имя", ShadowToast.getTextOfLatestToast());
        assertTrue(content() instanceof ProfileFragment);

        // With the storage permission already granted, tapping the photo goes straight to the
        // content picker rather than a permission request.
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(R.id.userProfilePhoto);
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(act.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), resource("/server/files/images/logo.png"));
        // The picker result points at a local copy of the logo. The app answers it by starting
        // CropImageActivity, captured as the next activity started for a result.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop activity is created directly, and its own result intent and code are handed
        // back as if it had returned.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        Intent cropped = shadowOf(cropper).getResultIntent();
        shadowOf(act).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), cropped);
        AppHarness.settle(200);

        name.setText("Пётр");
        phone.setText("9001234567");
        // Saving returns to home. The wait covers the home fragment coming back, the flow
        // controller going idle and the server holding the new first name.
        tap(R.id.userAccountLayout);
        assertTrue(AppHarness.idleUntil(() -> AppHarness.home(act) != null && !MyApp.getFlowController().isRunning()
                && "Пётр".equals(server.user(MyApp.getSettings().getCachedToken()).fields.get("first_name"))));
        BackendServer.User user = server.user(MyApp.getSettings().getCachedToken());
        // The phone reaches both the server and the local settings, and the uploaded file's key is
        // the user's avatar. The uploaded bytes are exactly the cropped file's.
        assertEquals("9001234567", user.fields.get("phone"));
        assertEquals("9001234567", MyApp.getSettings().getPhone());
        assertEquals(user.avatar, MyApp.getSettings().getUploadedFile());
        assertArrayEquals(Files.readAllBytes(new File(CropImage.getActivityResult(cropped).getUri().getPath()).toPath()),
                server.uploads.get(user.avatar));
        assertEquals("Пётр", text(R.id.backcover_name));
        // Moving the clock two seconds lets delayed image-loading work run before waiting for the
        // header avatar to load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ImageView avatar = act.findViewById(R.id.backcover_avatar);
        assertTrue(AppHarness.idleUntil(() -> AppHarness.loaded(avatar)));
    }

    @Test
    public void faqAnswersExpandOnTap() {
        tap(R.id.store_tab);
        // A short idle lets the FAQ list lay out its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = act.findViewById(R.id.faq_list_view);
        String[] questions = act.getResources().getStringArray(R.array.faq_titles);
        String[] answers = act.getResources().getStringArray(R.array.faq_answers);
        // There is one adapter row per question, and more than one row must be laid out for the
        // loop to check anything.
        assertEquals(questions.length, list.getAdapter().getItemCount());
        assertTrue(list.getChildCount() > 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // Visible rows need not start at adapter position 0, so each row is matched to its
            // question by its adapter position.
            int at = list.getChildAdapterPosition(row);
            View answer = row.findViewById(R.id.expansionLayout);
            assertEquals(questions[at], ((TextView) row.findViewById(R.id.faq_question_textview)).getText().toString());
            assertFalse(answer.isShown());
            // A click on the row's first child expands the answer, which is hidden until then.
            row.getChildAt(0).performClick();
            assertTrue(answer.isShown());
            assertEquals(answers[at], ((TextView) row.findViewById(R.id.faq_answer_textview)).getText().toString());
        }
    }

    /**
     * Taps a tab, then checks its fragment, its selected background, its label colour and the
     * resource its icon was created from.
     */
    private void tab(int tab, Class<?> shown, int label, int icon, int drawable) {
        tap(tab);
        assertEquals(shown, inner().getClass());
        assertEquals(color(R.color.home_tab_background_ealpha), background(tab));
        assertEquals(color(R.color.tab_label_selectes), ((TextView) act.findViewById(label)).getCurrentTextColor());
        Drawable d = ((ImageView) act.findViewById(icon)).getDrawable();
        assertEquals(drawable, shadowOf(d).getCreatedFromResId());
    }

    /**
     * Every tap settles 300 ms so fragment transactions and posted work finish before the
     * assertions.
     */
    private void tap(int id) {
        act.findViewById(id).performClick();
        AppHarness.settle(300);
    }

    private Fragment inner() {
        return act.getSupportFragmentManager().findFragmentById(R.id.fragmentHome);
    }

    private Fragment content() {
        return act.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private int background(int id) {
        // Only valid for views whose background is a plain ColorDrawable; anything else fails the
        // cast.
        return ((ColorDrawable) act.findViewById(id).getBackground()).getColor();
    }

    private int color(int res) {
        return ContextCompat.getColor(act, res);
    }

    /**
     * Reads a test resource from the classpath. A missing name leaves in null, and the read then
     * throws NullPointerException.
     */
    static byte[] resource(String name) throws Exception {
        try (InputStream in = HomeTest.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }
}
