// Stand-in for Fetch2 (com.tonyodev.fetch2): a small working downloader, since the library is not served.
package com.tonyodev.fetch2;

import android.content.Context;

public class FetchConfiguration {
    public static class Builder {
        public Builder(Context context) {
        }

        /** Each request gets its own worker thread. */
        public Builder setDownloadConcurrentLimit(int limit) {
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration();
        }
    }
}
