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
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Downloads each request with one HTTP GET on a worker thread; callbacks run on the main looper. */
public class Fetch {
    public static class Impl {
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<FetchListener> listeners = new ArrayList<>();
    private final Set<String> files = Collections.synchronizedSet(new HashSet<>());
    private final ThreadPoolExecutor workers;

    private Fetch(FetchConfiguration configuration) {
        int n = Math.max(1, configuration.concurrentLimit);
        workers = new ThreadPoolExecutor(n, n, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread t = new Thread(r, "fetch");
            t.setDaemon(true);
            return t;
        });
        workers.allowCoreThreadTimeOut(true);
    }

    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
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
        workers.execute(() -> run(download));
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
                fail(d, Error.FILE_NOT_CREATED, new IOException(d.request.file));
                return;
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                fail(d, Error.FILE_NOT_CREATED, new IOException(dir.toString()));
                return;
            }
            c = (HttpURLConnection) new URL(d.request.url).openConnection();
            c.setConnectTimeout(20000);
            c.setReadTimeout(20000);
            int code = c.getResponseCode();
            if (code / 100 != 2) {
                fail(d, code == 404 ? Error.HTTP_NOT_FOUND : Error.UNKNOWN, new IOException("HTTP " + code));
                return;
            }
            d.total = c.getContentLengthLong();
            DownloadBlock block = new DownloadBlock() {
            };
            post(l -> l.onStarted(d, Collections.singletonList(block), 1));
            long start = System.currentTimeMillis(), last = start;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    d.downloaded += n;
                    if (System.currentTimeMillis() - last >= 1000) {
                        last = System.currentTimeMillis();
                        progress(d, block, start);
                    }
                }
            }
            d.total = d.downloaded;
            progress(d, block, start);
            post(l -> l.onCompleted(d));
        } catch (SocketTimeoutException e) {
            fail(d, Error.CONNECTION_TIMED_OUT, e);
        } catch (UnknownHostException e) {
            fail(d, Error.UNKNOWN_HOST, e);
        } catch (Exception e) {
            fail(d, Error.UNKNOWN, e);
        } finally {
            if (c != null) c.disconnect();
            files.remove(file.getAbsolutePath());
        }
    }

    private void progress(Download d, DownloadBlock block, long start) {
        long perSecond = d.downloaded * 1000 / Math.max(1, System.currentTimeMillis() - start);
        long eta = d.total > 0 && perSecond > 0 ? (d.total - d.downloaded) * 1000 / perSecond : -1;
        post(l -> l.onDownloadBlockUpdated(d, block, 1));
        post(l -> l.onProgress(d, eta, perSecond));
    }

    private void fail(Download d, Error error, Throwable throwable) {
        post(l -> l.onError(d, error, throwable));
    }
}
