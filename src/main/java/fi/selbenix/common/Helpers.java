package fi.selbenix.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helpers {

    /**
     * Loads a String from disk.
     *
     * @param file The file containing the String.
     * @return The loaded String.
     */
    public static String loadStringFromDisk(File file) {
        try {
            Log.verbose("Loading " + file.getPath());
            // Decodes with the platform default charset. A missing or unreadable file gives null
            // rather than an exception.
            return FileUtils.readFileToString(file);
        } catch (Exception e) {
            Log.debug(e.toString());
            return null;
        }
    }

    /**
     * Loads a byte array from disk.
     *
     * @param file The file containing the byte array.
     * @return The loaded byte array.
     */
    public static byte[] loadBytesFromDisk(File file) {
        try {
            Log.verbose("Loading " + file.getPath());
            return FileUtils.readFileToByteArray(file);
        } catch (Exception e) {
            Log.debug(e);
            return null;
        }
    }

    /**
     * Saves a String to disk.
     *
     * @param file   The file to write into.
     * @param string The String to save.
     * @return true if the saving was successful, false otherwise.
     */
    public static boolean saveStringToDisk(File file, String string) {
        // Encodes with the platform default charset, which matches what loadStringFromDisk decodes
        // with.
        return saveBytesToDisk(file, string.getBytes());
    }

    /**
     * Saves a byte array to disk.
     *
     * @param file  The file to write into.
     * @param bytes The byte array to save.
     * @return True if the saving was successful, false otherwise.
     */
    public static boolean saveBytesToDisk(File file, byte[] bytes) {
        AtomicFile atomicFile = new AtomicFile(file);
        FileOutputStream output = null;
        try {
            Log.verbose("Saving to " + file.getPath());
            output = atomicFile.startWrite();
            output.write(bytes);
            atomicFile.finishWrite(output);
            return true;
        } catch (Exception e) {
            Log.error(e);
            try {
                // Reached with output still null when startWrite itself threw. An error from
                // failWrite is caught separately, so the method still returns false.
                atomicFile.failWrite(output);
            } catch (Exception failWriteException) {
                Log.error(failWriteException);
            }
            return false;
        }
    }

    /**
     * Deletes a directory
     *
     * @param directory The directory.
     * @return true if the removal was successful.
     */
    public static boolean deleteDirectory(File directory) {
        try {
            Log.verbose("Deleting directory " + directory.getPath());
            FileUtils.deleteDirectory(directory);
            return true;
        } catch (Exception e) {
            Log.debug(e.toString());
            return false;
        }
    }

    /**
     * Deletes a directory asynchronously
     *
     * @param directory                  The directory.
     * @param tempFolderForOldCollection The parent temporary folder.
     * @param threadPool                 The thread pool for running the deletion task.
     */
    public static final void deleteDirectoryInBackground(final File directory, File tempFolderForOldCollection, Executor threadPool) {
        try {
            // The temp file is created only to reserve a unique name inside
            // tempFolderForOldCollection, then deleted so that renameTo has a free target. Rename
            // usually fails across filesystems, so the temp folder should sit on the same volume
            // as the directory.
            final File uniquedTempDest = File.createTempFile("directory", "", tempFolderForOldCollection);
            uniquedTempDest.delete();
            // A successful rename makes the original path free at once, so the slow recursive
            // delete can run on the thread pool without blocking the caller.
            if (directory.renameTo(uniquedTempDest)) {
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Up to three attempts. Each failure is logged and nothing is reported
                        // back to the caller.
                        for (int i = 0; i < 3; i++) {
                            if (deleteDirectory(uniquedTempDest)) {
                                return;
                            } else {
                                Log.error("Failed deleting directory '" + uniquedTempDest + "'.");
                            }
                        }
                    }
                });
            } else {
                // Fallback: when the move fails, the delete runs synchronously on the calling
                // thread with the same three attempts.
                Log.error("Moving directory to temp location failed. Directory '" + directory.getAbsolutePath() + "', temp location '" + uniquedTempDest.getAbsolutePath() + "'.");
                for (int i = 0; i < 3; i++) {
                    if (deleteDirectory(directory)) {
                        return;
                    } else {
                        Log.error("Failed deleting directory '" + directory.getAbsolutePath() + "'.");
                    }
                }
            }
        } catch (Exception e) {
            Log.error("Deleting directory failed.", e);
        }
    }

    /**
     * Opens an application resource file (raw) as a String.
     *
     * @param context    The current context.
     * @param resourceId The resource ID of the file to open as String.
     * @return The resource file as a String.
     */
    public static String loadRawStringResource(Context context, int resourceId) {
        InputStream input = context.getResources().openRawResource(resourceId);
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        String nextLine;
        StringBuilder sb = new StringBuilder();

        try {
            // Every line gets a trailing "\n". A resource without a final newline therefore gains
            // one, and "\r\n" line endings come back as "\n".
            while ((nextLine = reader.readLine()) != null) {
                sb.append(nextLine);
                sb.append("\n");
            }
        } catch (Exception e) {
            Log.error(e);
            return null;
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
                Log.error(e);
            }
        }

        return sb.toString();
    }

    /**
     * Copies a file.
     *
     * @param source      The file to copy.
     * @param destination The file to copy into.
     * @return True if the copying did not fail.
     */
    public static boolean copyFile(File source, File destination) {
        try {
            Log.verbose("Copying " + source.getPath() + " to " + destination.getPath());
            FileUtils.copyFile(source, destination);
            return true;
        } catch (Exception e) {
            Log.debug(e.toString());
            return false;
        }
    }

    /**
     * Copies a directory.
     *
     * @param source      The directory to copy.
     * @param destination The directory to copy into.
     * @return True if the copying did not fail.
     */
    public static boolean copyDirectory(File source, File destination) {
        try {
            Log.verbose("Copying directory " + source.getPath() + " to " + destination.getPath());
            FileUtils.copyDirectory(source, destination);
            return true;
        } catch (Exception e) {
            Log.error(e.toString());
            return false;
        }
    }

    /**
     * Returns current time as seconds since UNIX epoch.
     *
     * @return The current time as seconds since UNIX epoch.
     */
    @SuppressWarnings("unused")
    public static long getDateAsSeconds() {
        return getDateAsSeconds(new Date());
    }

    /**
     * Returns given date instance as seconds since UNIX epoch.
     *
     * @param date The date which is converted to seconds since UNIX epoch.
     * @return The seconds since UNIX epoch.
     */
    public static long getDateAsSeconds(Date date) {
        // Integer division truncates toward zero: 1500 ms gives 1, and -1500 ms gives -1.
        return date.getTime() / 1000;
    }

    /**
     * Check if a given request intent can be processed by another application.
     *
     * @param context The current context.
     * @param intent  The intent which will be used to check for possible application that can handle it.
     * @return Returns whether there's applications that can process a request with the specified intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the
        // ones an implicit startActivity can resolve.
        return packageManager != null && packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Returns density scale in this device.
     *
     * @param context The context used for getting the display metrics.
     * @return The display density scale.
     */
    @SuppressWarnings("unused")
    public static float getDisplayDensityScale(Context context) {
        // One dp in pixels equals the density factor, for example 2.0 on a 320 dpi density bucket.
        return convertDpToPixels(context, 1f);
    }

    /**
     * Returns DPI for this device.
     *
     * @param context The context used for getting the metrics.
     * @return The DPI for this device.
     */
    public static float getDeviceDpi(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Averages the physical x and y dpi the device reports, not the density bucket.
        return (metrics.xdpi + metrics.ydpi) / 2f;
    }

    /**
     * Returns DPI scale for this device.
     *
     * @param context The context used for getting the metrics.
     * @return The display dpi scale.
     */
    @SuppressWarnings("unused")
    public static float getDisplayDpiScale(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float deviceDpi = (metrics.xdpi + metrics.ydpi) / 2f;
        // Example: xdpi 400 and ydpi 420 average to 410, and 410 / 160 = 2.5625.
        return deviceDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Returns ceiled DPI scale for this device. Returns at least 1.
     *
     * @param context The context used for getting the metrics.
     * @return Rounded up display dpi scale.
     */
    @SuppressWarnings("unused")
    public static int getDisplayDpiScaleCeiled(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float deviceDpi = (metrics.xdpi + metrics.ydpi) / 2f;
        int dpiRatio = (int) Math.ceil(deviceDpi / DisplayMetrics.DENSITY_DEFAULT);
        // Ceiling of the same ratio, so 2.5625 becomes 3. The floor of 1 covers low-dpi screens
        // and devices that report 0 dpi.
        return Math.max(dpiRatio, 1);
    }

    /**
     * Converts DP to pixels.
     *
     * @param context The context which is used to get the metrics.
     * @param dp      DP.
     * @return Pixels.
     */
    @SuppressWarnings("unused")
    public static float convertDpToPixels(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Converts pixels to DP.
     *
     * @param context The context which is used to get the metrics.
     * @param px      Pixels.
     * @return DPs.
     */
    @SuppressWarnings("unused")
    public static float convertPixelsToDp(Context context, float px) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixels: 300 px at density 2.0 gives 150 dp.
        return px / metrics.density;
    }

    /**
     * Returns the display resolution in pixels.
     *
     * @param context The context which is used to get the metrics.
     * @return The display resolution in pixels.
     */
    public static IntSize getDisplayResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new IntSize(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Returns the display resolution in DP.
     *
     * @param context The context which is used to get the metrics.
     * @return The display resolution in DP.
     */
    @SuppressWarnings("unused")
    public static IntSize getDisplayResolutionDP(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Each side is rounded separately. Example: 1080x1920 at density 2.625 gives 411x731.
        return new IntSize(Math.round(metrics.widthPixels / metrics.density), Math.round(metrics.heightPixels / metrics.density));
    }

    /**
     * Returns max display resolution in DP as a squared size i.e. side = max(width, height)
     *
     * @param context The context which is used to get the metrics.
     * @return Max display resolution in DP.
     */
    @SuppressWarnings("unused")
    public static IntSize getSquaredMaxDisplayResolutionDP(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The longer side in dp, for example max(1080, 1920) / 2.625 rounds to 731. The result is
        // the same in portrait and landscape.
        int longestSide = Math.round(Math.max(metrics.widthPixels, metrics.heightPixels) / metrics.density);
        return new IntSize(longestSide, longestSide);
    }

    /**
     * Returns the given byte array gzipped.
     * @param bytes The bytes to be gzipped.
     * @return Gzipped bytes, or null if gzipping fails.
     */
    public static byte[] getGzippedBytes(byte[] bytes) {
        GZIPOutputStream gzipout = null;
        try {
            ByteArrayOutputStream byteArrayOutputstream = new ByteArrayOutputStream();
            gzipout = new GZIPOutputStream(byteArrayOutputstream);
            gzipout.write(bytes);
            gzipout.flush();
            // Closing before toByteArray is required, because the gzip trailer is written only on
            // close. Reading the buffer earlier would give truncated gzip data.
            gzipout.close();
            return byteArrayOutputstream.toByteArray();
        } catch (Exception e) {
            Log.error(e);
        } finally {
            // This close covers the path where write or flush threw before the first close.
            if (gzipout != null) {
                try {
                    gzipout.close();
                } catch (Exception e) {
                    Log.error(e);
                }
            }
        }
        return null;
    }


    /**
     * Loads a JSONObject from a file.
     *
     * @param filePath Path to the file.
     * @return The loaded JSONObject.
     */
    public static JSONObject loadJsonObject(File filePath) {
        // Missing, unreadable and unparsable files all return null. The existence check only gives
        // a clearer log message.
        if (!filePath.exists()) {
            Log.warn("File does not exist: " + filePath.toString());
            return null;
        }

        String jsonString = loadStringFromDisk(filePath);

        if (jsonString == null) {
            Log.warn("Could not load file: " + filePath.toString());
            return null;
        }

        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            Log.warn("Could not parse JSON from file: " + filePath);
            Log.warn(e);
            return null;
        }
    }

    /**
     * Loads a JSONArray from a file.
     *
     * @param filePath Path to the file.
     * @return The loaded JSONArray.
     */
    public static JSONArray loadJsonArray(File filePath) {
        if (!filePath.exists()) {
            Log.warn("File does not exist: " + filePath.toString());
            return null;
        }

        String json = loadStringFromDisk(filePath);

        if (json == null) {
            Log.warn("Could not load file: " + filePath.toString());
            return null;
        }

        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            Log.warn("Could not parse JSON from file: " + filePath);
            Log.warn(e);
            return null;
        }
    }


    public static int clamp(int value, int min, int max) {
        // Example: clamp(15, 0, 10) returns 10. If min is greater than max, min wins.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Calculates the SHA-256 hash from a given String.
     * <p/>
     * The hash is calculated by using UTF-8 string input.
     *
     * @param value String.
     * @return SHA-256 hash.
     */
    public static String sha256Hash(String value) {
        try {
            // Returns 64 lowercase hex characters. UTF-8 is supported on every Java platform, so
            // the empty-string branch is not expected to run.
            return bytesToHexString(sha256Hash(value.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Calculates the SHA-256 hash from a given byte[].
     *
     * @param bytes Given byte[].
     * @return SHA-256 hash.
     */
    public static byte[] sha256Hash(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(bytes);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform, so this unchecked rethrow is not
            // expected to run.
            throw new RuntimeException(e);
        }
    }


    /**
     * Serializes a given object to a byte[].
     *
     * @param object Given object.
     * @return Byte[] representing the object.
     */
    public static byte[] serialize(Object object) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream stream = new ObjectOutputStream(byteArrayOutputStream);
            stream.writeObject(object);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            Log.debug(e.toString());
            return null;
        }
    }

    /**
     * Deserializes an object from byte[].
     *
     * @param bytes Byte[] to deserialize.
     * @return The constructed object, or null if deserialization fails.
     */
    public static Object deserialize(byte[] bytes) {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            ObjectInputStream deserializer = new ObjectInputStream(byteArrayInputStream);
            // Any failure returns null. This is indistinguishable from a stream that holds a
            // serialized null.
            return deserializer.readObject();
        } catch (Exception e) {
            Log.debug(e.toString());
            return null;
        }
    }

    public static String bytesToHexString(byte[] array) {
        StringBuilder builder = new StringBuilder(array.length * 2);
        for (byte b : array) {
            // %02x on a byte prints its unsigned value zero-padded to two digits: (byte) -1 gives
            // "ff" and 10 gives "0a".
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * Get folder size.
     *
     * @param folder The folder to find the size of.
     * @return The size of the folder in bytes.
     */
    public static long getFolderSize(File folder) {
        long size = 0;
        // listFiles returns null when the path is not a directory or cannot be read, and such a
        // path counts as 0 bytes.
        File[] fileList = folder.listFiles();

        if (fileList == null) {
            return 0;
        }

        for (File file : fileList) {
            if (file != null) {
                if (file.isFile()) {
                    size += file.length();
                } else {
                    // Anything that is not a regular file is measured recursively.
                    size += getFolderSize(file);
                }
            }
        }

        return size;
    }
}
