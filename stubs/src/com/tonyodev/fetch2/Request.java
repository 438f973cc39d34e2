// Stand-in for Fetch2 (com.tonyodev.fetch2): a small working downloader, since the library is not served.
package com.tonyodev.fetch2;

public class Request {
    final String url;
    final String file;
    Priority priority = Priority.NORMAL;
    NetworkType networkType = NetworkType.ALL;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }
}
