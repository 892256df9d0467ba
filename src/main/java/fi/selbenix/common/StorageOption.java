package fi.selbenix.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.File;

public enum StorageOption {
    INTERNAL,
    EXTERNAL;

    /**
     * The stored integers are fixed independently of ordinal(), so reordering the constants does
     * not change persisted values.
     */
    private static final int INT_INTERNAL = 0;
    private static final int INT_EXTERNAL = 1;

    /**
     * Return an integer representation for this value
     *
     * @return Integer value
     */
    public int integerValue() {
        int value;
        switch (this) {
            case INTERNAL:
                value = INT_INTERNAL;
                break;
            case EXTERNAL:
                value = INT_EXTERNAL;
                break;
            default:
                throw new IllegalStateException("Unknown value");
        }
        return value;
    }

    /**
     * Enum value for integer representation
     *
     * @param value Integer representing a <code>StorageOption</code> value
     * @return Matching <code>StorageOption</code>
     */
    public static StorageOption enumValue(int value) {
        switch (value) {
            case INT_INTERNAL:
                return INTERNAL;
            case INT_EXTERNAL:
                return EXTERNAL;
            default:
                // Unknown integers throw instead of falling back to a default, so callers reading
                // stored values must handle the exception.
                throw new IllegalArgumentException("Unknown value");
        }
    }

    /**
     * Get available storage options.
     *
     * @param context The context.
     * @return The available storage options.
     */
    public static StorageOption[] availableStorageOptions(Context context) {
        if (sdCardFilesDir(context) == null) {
            // INTERNAL is always offered and always listed first. EXTERNAL is added only when a
            // removable card directory is found.
            return new StorageOption[]{INTERNAL};
        } else {
            return new StorageOption[]{INTERNAL, EXTERNAL};
        }
    }

    /**
     * Returns SD Card files directory if available.
     *
     * @param context The Context in which this method was called from.
     * @return Returns {@link File} representing the SD Card file directory or null if it was not found.
     */
    public static File sdCardFilesDir(Context context) {

        // Entries are null for storage that is currently unavailable, hence the null check below.
        File[] directories = context.getExternalFilesDirs(null);

        for (File directory : directories) {
            if (directory == null) {
                continue;
            }

            boolean isExternal = false;

            try {
                // A failed check counts as false, so a directory whose state cannot be determined
                // is never chosen.
                isExternal = Environment.isExternalStorageRemovable(directory);
            } catch (Exception e) {
                Log.warn(e);
            }

            boolean isEmulated = false;

            try {
                isEmulated = Environment.isExternalStorageEmulated(directory);
            } catch (Exception e) {
                Log.warn(e);
            }

            // The first directory that is removable and not emulated is returned. Emulated or
            // built-in shared storage is never returned.
            if (isExternal && !isEmulated) {
                return directory;
            }
        }

        return null;
    }

    @SuppressLint("SdCardPath")
    private static String[] knownSdCardPaths() {
        return new String[]{
                "/storage/sdcard1",
                "/storage/extsdcard",
                "/storage/sdcard0/external_sdcard",
                "/mnt/extsdcard",
                "/mnt/sdcard/external_sd",
                "/mnt/external_sd",
                "/mnt/media_rw/sdcard1",
                "/removable/microsd",
                "/mnt/emmc",
                "/storage/external_SD",
                "/storage/ext_sd",
                "/storage/removable/sdcard1",
                "/data/sdext",
                "/data/sdext2",
                "/data/sdext3",
                "/data/sdext4",
                "/sdcard1",
                "/sdcard2",
                "/storage/microsd",
                "/storage/extSdCard",
        };
    }
}
