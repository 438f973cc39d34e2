// Stand-in for Fetch2 (com.tonyodev.fetch2): a small working downloader, since the library is not served.
package com.tonyodev.fetch2core;

/** One byte range of a download; this downloader fetches each file as a single block. */
public interface DownloadBlock {
}
