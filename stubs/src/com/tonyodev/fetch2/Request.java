// Stand-in for Fetch2 (com.tonyodev.fetch2): a small working downloader, since the library is not served.
package com.tonyodev.fetch2;

public class Request {
    final String url;
    final String file;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    /** Each request is fetched as soon as it is enqueued, over any network. */
    public void setPriority(Priority priority) {
    }

    public void setNetworkType(NetworkType networkType) {
    }
}
