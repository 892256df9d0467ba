package com.zallavex.spns.client.android;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * IO utils.
 */
public class SPNSIOUtil {
    /**
     * Creates a directory with path.
     *
     * @param path the directory path.
     * @throws IOException if the directory could not be made.
     */
    public static void createDirectory(String path) throws IOException {
        // An existing path returns without error, even when it is a regular file rather than a
        // directory.
        File file = new File(path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                throw new IOException("Failed to create directory: " + file);
            }
        }
    }

    /**
     * Returns the bytes from the input stream.
     *
     * @param is an input stream.
     * @return the bytes array.
     * @throws IOException when reading the array failed.
     */
    public static byte[] getBytesFromStream(@NonNull InputStream is) throws IOException {
        // Reads to end of stream in 4096-byte chunks and holds everything in memory. An empty
        // stream gives an empty array. The caller closes the input stream.
        try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            int num;
            byte[] data = new byte[4096];
            while (true) {
                num = is.read(data, 0, data.length);
                if (num == -1) {
                    break;
                }
                buffer.write(data, 0, num);
            }
            buffer.flush();
            return buffer.toByteArray();
        }
    }

    /**
     * Gets an input stream with the url String.
     *
     * @param url the url as a String.
     * @return the input stream.
     * @throws IOException if failed to create input stream.
     */
    public static InputStream getInputStream(@NonNull String url) throws IOException {
        // The caller owns the returned stream. For HTTP error statuses getInputStream throws an
        // IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoInput(true);
        connection.connect();
        return connection.getInputStream();
    }

    /**
     * Unpacks zip content to a specific path.
     *
     * @param connection a HTTP connection starting at the URL for the zip file.
     * @param path       the path to the folder where to unpack.
     * @throws IOException when unpack fails.
     */
    public static void unpackZip(@NonNull HttpURLConnection connection, String path) throws IOException {
        ZipInputStream is = new ZipInputStream(new BufferedInputStream(connection.getInputStream()));
        try {
            ZipEntry entry;
            SPNSIOUtil.createDirectory(path);
            // The trailing separator stops a sibling such as "/data/app2/x" from passing as inside
            // "/data/app".
            String rootPath = new File(path).getCanonicalPath() + File.separator;
            while ((entry = is.getNextEntry()) != null) {
                // The raw path is compared in canonical form below, so ".." segments are resolved
                // before the containment check.
                String entryPath = path + File.separator + entry.getName();
                // Entries that would end up outside the target folder are skipped.
                if (!new File(entryPath).getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    SPNSIOUtil.createDirectory(entryPath);
                }
                else {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // only that entry's bytes are written. Parent directories are not created, so
                    // a file entry needs its directory to exist already.
                    SPNSIOUtil.writeToFile(is, entryPath);
                    is.closeEntry();
                }
            }
        }
        finally {
            is.close();
        }
    }

    /**
     * Stores the input stream to a path.
     *
     * @param is   the input stream.
     * @param path the file path.
     * @throws IOException when writing to the file fails.
     */
    public static void writeToFile(@NonNull InputStream is, String path) throws IOException {
        // An existing file is truncated and overwritten. The input stream is left open for the
        // caller.
        try (FileOutputStream fos = new FileOutputStream(path)) {
            int num;
            byte[] data = new byte[4096];
            while ((num = is.read(data)) != -1) {
                fos.write(data, 0, num);
            }
        }
    }
}
