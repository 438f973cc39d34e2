// Stand-in for Fetch2 (com.tonyodev.fetch2): a small working downloader, since the library is not served.
package com.tonyodev.fetch2;

/** The state of one enqueued request, handed to the listeners. */
public class Download {
    final Request request;

    Download(Request request) {
        this.request = request;
    }
}
