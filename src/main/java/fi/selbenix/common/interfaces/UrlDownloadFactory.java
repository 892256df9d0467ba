package fi.selbenix.common.interfaces;

import fi.selbenix.common.urldownload.URLDownload;

import java.io.File;
import java.net.URL;

/** Makes downloads whose body is kept in memory or written to a file. */
public interface UrlDownloadFactory {
    URLDownload downloadToMemory(URL url);

    URLDownload downloadToFile(URL url, File file);
}
