/*
 * Starts the local BackendServer, then builds the first activity on a 360×640 dp xhdpi screen with
 * native graphics, and stops the server in finally. It idles the main looper until the visible
 * texts stop changing, prints them, any showing dialog and the latest toast, and then renders the
 * decor view to a PNG. texts walks the view tree depth first and collects each shown, non-empty
 * text.
 */
package com.galnelin.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galnelin.download.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The start command (not a test): boots the app against the replacement backend, prints the visible
 * texts and writes target/screenshot.png. -Dpayload='<PayMeta JSON>' starts SubActivity instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Kept in a static field because the logging LogManager holds loggers weakly; a level set on
     * an unreferenced logger could be lost when it is collected.
     */
    private static final Logger OKHTTP_LOG = Logger.getLogger("okhttp3.OkHttpClient");

    @Test
    public void start() throws Exception {
        // Limits that logger to warnings and above, so HTTP chatter does not bury the printed
        // screen.
        OKHTTP_LOG.setLevel(Level.WARNING);
        BackendServer server = BackendServer.start();
        try {
            // With no payload property the main AppAct starts; otherwise SubActivity gets the
            // payload as its PAYLOAD extra.
            String payload = System.getProperty("payload", "");
            Activity act = payload.isEmpty() ? Robolectric.buildActivity(AppAct.class).setup().get()
                    : Robolectric.buildActivity(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                    .putExtra("PAYLOAD", payload)).setup().get();
            List<String> last = null;
            int stable = 0;
            // At most 150 rounds of about 100 ms each, roughly 15 s. The loop ends early once 10
            // rounds in a row, about 1 s, show the same texts.
            for (int i = 0; i < 150 && stable < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                // The sleep gives background threads time to post their results to the main looper
                // before the next idle.
                Thread.sleep(100);
                // For AppAct, rounds count only after a fragment sits in flContent, so an
                // unchanged screen before that does not count as settled.
                boolean started = !payload.isEmpty()
                        || ((FragmentActivity) act).getSupportFragmentManager().findFragmentById(R.id.flContent) != null;
                List<String> texts = texts(act.getWindow().getDecorView(), new ArrayList<>());
                // Any change in the texts, or a screen that has not started, resets the count to
                // zero.
                stable = started && texts.equals(last) ? stable + 1 : 0;
                last = texts;
            }
            System.out.println("== " + act.getClass().getSimpleName() + " shows:");
            // last is never null here, because the loop runs at least once.
            for (String t : last) System.out.println(t);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog:");
                for (String t : texts(dialog.getWindow().getDecorView(), new ArrayList<>())) System.out.println(t);
            }
            if (ShadowToast.getLatestToast() != null) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            View decor = act.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, and the target folder must
            // already exist, or opening the stream throws.
            File file = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + file.getAbsolutePath());
        } finally {
            server.shutdown();
        }
    }

    private static List<String> texts(View v, List<String> out) {
        // isShown is false when the view or any of its ancestors is hidden, so the whole subtree
        // is skipped.
        if (!v.isShown()) return out;
        // Views with empty text or zero height, such as collapsed ones, are left out of the
        // listing.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getHeight() > 0) {
            String id = "";
            try {
                // Views without an id get no prefix.
                if (v.getId() != View.NO_ID) id = v.getResources().getResourceEntryName(v.getId()) + ": ";
            } catch (RuntimeException e) {
                // an id made at run time has no resource name
            }
            out.add(id + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            // Children are visited in order, so the output follows the layout tree from top to
            // bottom.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
