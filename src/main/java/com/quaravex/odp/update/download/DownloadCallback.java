/*
 * Lets the hosting activity learn that a download or its install did not go ahead.
 */
package com.quaravex.odp.update.download;

public interface DownloadCallback {
    void onDownloadFailed();
}
