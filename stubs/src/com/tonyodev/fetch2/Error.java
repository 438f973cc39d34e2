// Stand-in for Fetch2 (com.tonyodev.fetch2): a small working downloader, since the library is not served.
package com.tonyodev.fetch2;

public enum Error {
    UNKNOWN, REQUEST_WITH_FILE_PATH_ALREADY_EXIST
}
