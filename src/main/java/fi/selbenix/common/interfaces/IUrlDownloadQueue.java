package fi.selbenix.common.interfaces;

import fi.selbenix.common.urldownload.URLDownload;

/** Runs queued downloads a few at a time, in order, or first when asked. */
public interface IUrlDownloadQueue {
    UrlDownloadFactory getUrlDownloadFactory();

    void queueDownload(URLDownload download);

    void queueDownload(URLDownload download, boolean firstInQueue);

    void prioritizeDownloadWithCancellationOfPreviousInstances(URLDownload download);

    void cancelAllDownloads();
}
