package fi.selbenix.common.urldownload;

/** Receives the byte counts of a running download. */
public interface ProgressListener {
    void onProgressUpdate(long downloadedTotal, long totalSizeToDownload);
}
