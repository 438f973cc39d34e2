/*
 * A full-screen dialog that shows a bundled HTML instruction page in a WebView and turns link taps
 * into book redirects. Before the page loads, all BookEntity rows are copied out of Realm. Each
 * tapped URL is cut to its tail, URL-decoded and compared, ignoring case, with the book names.
 * Each match opens TaskQueue.redirectUrl with the user id and the book's site URL attached. Both
 * link handlers return true, so the WebView never navigates by itself; there are two handlers
 * because the WebResourceRequest overload is only called from API 24 (N).
 */
package com.galnelin.download.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnelin.download.MyApp;
import com.galnelin.download.R;
import com.galnelin.download.aentity.BookEntity;
import com.galnelin.download.config.TaskQueue;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class InstructionFragment extends androidx.fragment.app.DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instruction_onliner, null);
        TextView titleTextView = view.findViewById(R.id.toolbar_title);
        titleTextView.setText("Инструкция");
        ImageView imageView = view.findViewById(R.id.toolbar_back_button);
        // The toolbar back arrow closes the dialog.
        imageView.setOnClickListener(v -> dismiss());

        final Realm realm;
        realm = MyApp.getDataStore().openRealm(getContext());
        // The book list is read once here, copied out of the realm that is closed next, and both
        // link handlers below capture this same list. Books stored later are not seen until the
        // view is created again.
        final List<BookEntity> books = realm.copyFromRealm(realm.where(BookEntity.class).findAll());
        // The realm can be closed straight away because copyFromRealm returns detached objects
        // that stay readable after close.
        realm.close();

        WebView wv = view.findViewById(R.id.webview);
        WebSettings settings = wv.getSettings();
        // JavaScript is on so the local page's scripts run; zoom is turned off both as built-in
        // controls and as on-screen buttons.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        // The android_res scheme reads the page from the app's res/raw resources.
        wv.loadUrl("file:///android_res/raw/what.html");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Log.w("BROWSE", request.getUrl().toString());
                    // When deviceId equals "0", taps are swallowed: nothing opens, and the page
                    // stays put because true is still returned.
                    if (!MyApp.deviceId.equals("0")) {
                        try {
                            // The first 24 characters of the URL are dropped and the rest is
                            // decoded as a book name, so a tail of War+and+Peace becomes "War and
                            // Peace" and matches a book named "war and peace". A URL shorter than
                            // 24 characters throws StringIndexOutOfBoundsException, which this
                            // catch does not cover.
                            String s = URLDecoder.decode(request.getUrl().toString().substring(24), "UTF-8");
                            // Every matching book launches its own intent, so two books with the
                            // same name start two views.
                            for (BookEntity entity : books) {
                                if (entity.getName().toLowerCase().equals(s.toLowerCase())) {
                                    // The %s in the site URL is replaced with the user id, and the
                                    // whole URL is then percent-encoded to travel as one query
                                    // value. For example, a%sb=c with id 7 becomes a7b=c and is
                                    // sent as a7b%3Dc.
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(TaskQueue.redirectUrl + "?uid=" + MyApp.getSettings().getUserId() +
                                                    "&url=" + URLEncoder.encode(entity.getSiteUrl().replace("%s", MyApp.getSettings().getUserId()), StandardCharsets.UTF_8.displayName())));
                                    startActivity(intent);
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                        }

                    }
                    return true;
                }

            });
        } else {
            // Before API 24 the system calls this String overload instead. Its body mirrors the
            // one above, so changes to matching or to the redirect must be made in both.
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.w("BROWSE", url);
                    if (!MyApp.deviceId.equals("0")) {
                        try {
                            String s = URLDecoder.decode(url.substring(24), "UTF-8");
                            for (BookEntity entity : books) {
                                if (entity.getName().toLowerCase().equals(s.toLowerCase())) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(TaskQueue.redirectUrl + "?uid=" + MyApp.getSettings().getUserId() +
                                                    "&url=" + URLEncoder.encode(entity.getSiteUrl().replace("%s", MyApp.getSettings().getUserId()), StandardCharsets.UTF_8.displayName())));
                                    startActivity(intent);
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                        }

                    }
                    return true;
                }

            });
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the dialog frame and title, so the layout's own toolbar provides
        // the header.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme_Dialog);
    }
}
