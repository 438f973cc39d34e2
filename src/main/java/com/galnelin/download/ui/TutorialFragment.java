/*
 * Shows a bundled HTML tutorial in a frameless dialog WebView and turns link taps into browser
 * visits through a redirect URL. BookEntity rows are read from Realm once when the view is
 * created. On a tap, a name decoded from the URL is matched, ignoring case, against those rows,
 * and each matching site URL is opened with the user id filled in. The two WebViewClient branches
 * do the same work; API 24 and up pass a WebResourceRequest, older versions a URL string.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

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

public class TutorialFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, null);
        TextView toolbarTitle = view.findViewById(R.id.toolbarTitle);
        String preferenceTitle = "Обучение";
        toolbarTitle.setText(preferenceTitle);
        ImageView backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Realm realm = MyApp.getDataStore().openRealm(getContext());
        List<BookEntity> bookEntities = realm.where(BookEntity.class).findAll();
        realm.close();

        WebView webview = view.findViewById(R.id.webview);
        // JavaScript is enabled for the tutorial page, and both zoom controls are switched off.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setDisplayZoomControls(false);
        webview.loadUrl("file:///android_res/raw/obuchenie.html");
        // The WebResourceRequest overload of shouldOverrideUrlLoading exists only from API 24 (N),
        // so older devices need the String overload.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Log.w("BROWSE", request.getUrl().toString());
                    // When MyApp.deviceId equals "0", nothing is opened, but the tap is still
                    // consumed by the return below.
                    if (!MyApp.deviceId.equals("0")) {
                        try {
                            // Получаем название и ссылку на букмекера из ссылки
                            String nameMatch = URLDecoder.decode(request.getUrl().toString().substring(24), "UTF-8");
                            for (BookEntity bookEntity : bookEntities) {
                                // Both sides are lowercased before comparing. The loop does not
                                // break, so two rows with the same name open two activities.
                                if (bookEntity.getName().toLowerCase().equals(nameMatch.toLowerCase())) {
                                    String bookmakerUrl = bookEntity.getSiteUrl();
                                    // Every "%s" is replaced, so a site URL ending in "ref=%s"
                                    // with user id 17 becomes "ref=17".
                                    bookmakerUrl=bookmakerUrl.replace("%s", MyApp.getSettings().getUserId());//обновляем ссылку
                                    // The site URL is encoded so its own "?" and "&" travel inside
                                    // the url parameter as "%3F" and "%26". displayName() yields
                                    // "UTF-8".
                                    String link = TaskQueue.redirectUrl + "?uid=" + MyApp.getSettings().getUserId() + "&url=" + URLEncoder.encode(bookmakerUrl, StandardCharsets.UTF_8.displayName());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                    startActivity(intent);
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                    // Returning true means the WebView never follows a link itself, whether or not
                    // a bookmaker matched.
                    return true;
                }
            });
        } else {
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.w("BROWSE",url);
                    if (!MyApp.deviceId.equals("0")) {
                        try {
                            // Получаем название и ссылку на букмекера из ссылки
                            String nameMatch = URLDecoder.decode(url.substring(24), "UTF-8");
                            for (BookEntity bookEntity : bookEntities) {
                                if (bookEntity.getName().toLowerCase().equals(nameMatch.toLowerCase())) {
                                    String bookmakerUrl = bookEntity.getSiteUrl();
                                    bookmakerUrl=bookmakerUrl.replace("%s", MyApp.getSettings().getUserId());//обновляем ссылку
                                    String link = TaskQueue.redirectUrl + "?uid=" + MyApp.getSettings().getUserId() + "&url=" + URLEncoder.encode(bookmakerUrl, StandardCharsets.UTF_8.displayName());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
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
        // STYLE_NO_FRAME with AppTheme removes the dialog frame and gives it the app's theme.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);
    }

}
