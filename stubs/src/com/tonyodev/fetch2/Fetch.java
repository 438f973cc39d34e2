// Stand-in for Fetch2 (com.tonyodev.fetch2): a small working downloader, since the library is not served.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/** Downloads each request with one HTTP GET on its own worker thread; callbacks run on the main looper. */
public class Fetch {
    public static class Impl {
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch();
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<FetchListener> listeners = new ArrayList<>();
    private final Set<String> files = Collections.synchronizedSet(new HashSet<>());

    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    /** Releases this instance: no listener hears of its downloads any more. */
    public void close() {
        // Downloads already running keep going and enqueue still works afterwards, whereas the
        // library refuses calls on a closed instance.
        listeners.clear();
    }

    public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        if (!files.add(new File(request.file).getAbsolutePath())) {
            main.post(() -> { if (func2 != null) func2.call(Error.REQUEST_WITH_FILE_PATH_ALREADY_EXIST); });
            return this;
        }
        Download download = new Download(request);
        main.post(() -> {
            notify(l -> l.onAdded(download));
            notify(l -> l.onQueued(download, false));
            if (func != null) func.call(request);
        });
        Thread worker = new Thread(() -> run(download), "fetch");
        worker.setDaemon(true);
        worker.start();
        return this;
    }

    private void notify(Consumer<FetchListener> event) {
        for (FetchListener l : new ArrayList<>(listeners)) event.accept(l);
    }

    private void post(Consumer<FetchListener> event) {
        main.post(() -> notify(event));
    }

    private void run(Download d) {
        File file = new File(d.request.file);
        HttpURLConnection c = null;
        try {
            if (!file.isAbsolute()) { // an app's working directory is not writable on a device
                fail(d, new IOException(d.request.file));
                return;
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                fail(d, new IOException(dir.toString()));
                return;
            }
            c = (HttpURLConnection) new URL(d.request.url).openConnection();
            c.setConnectTimeout(20000);
            c.setReadTimeout(20000);
            int code = c.getResponseCode();
            if (code / 100 != 2) {
                fail(d, new IOException("HTTP " + code));
                return;
            }
            DownloadBlock block = new DownloadBlock() {
            };
            // A single block is reported and onProgress is never called, unlike the library, which
            // reports progress while bytes arrive.
            post(l -> l.onStarted(d, Collections.singletonList(block), 1));
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            }
            post(l -> l.onCompleted(d));
        } catch (Exception e) {
            fail(d, e);
        } finally {
            if (c != null) c.disconnect();
            files.remove(file.getAbsolutePath());
        }
    }

    private void fail(Download d, Throwable throwable) {
        // Every failure, whether an HTTP status or I/O, is reported as Error.UNKNOWN here; the
        // library reports more specific Error values.
        post(l -> l.onError(d, Error.UNKNOWN, throwable));
    }
}
