// Stand-in for Fetch2 (com.tonyodev.fetch2): a small working downloader, since the library is not served.
package com.tonyodev.fetch2;

/** The state of one enqueued request, handed to the listeners. */
public class Download {
    final Request request;
    volatile long downloaded;
    volatile long total = -1;

    Download(Request request) {
        this.request = request;
    }
}
