/*
 * Carries what DownloadTask.doInBackground produced: either the saved file path and its content
 * type, or the exception that stopped the download. onPostExecute tells the two apart by whether
 * getException is null.
 */
package com.quaravex.odp.update.download;

public class DownloadResult {
    private final String filePath;
    private final String contentType;
    private final Exception exception;

    /**
     * Success form; exception stays null.
     */
    public DownloadResult(String filePath, String contentType) {
        this.filePath = filePath;
        this.contentType = contentType;
        this.exception = null;
    }

    /**
     * Failure form; path and content type stay null.
     */
    public DownloadResult(Exception exception) {
        this.filePath = null;
        this.contentType = null;
        this.exception = exception;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getContentType() {
        return contentType;
    }

    public Exception getException() {
        return exception;
    }
}
