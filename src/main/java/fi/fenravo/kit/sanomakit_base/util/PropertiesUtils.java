package fi.fenravo.kit.sanomakit_base.util;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class PropertiesUtils {

    private PropertiesUtils() {
    }

    /**
     * Reads a 'key=value' properties file from the app's assets.
     *
     * @return the properties, or null when the assets hold no file of that name
     */
    public static Properties readProperties(String fileName, Context context) throws IOException {
        InputStream in;
        try {
            in = context.getAssets().open(fileName);
        } catch (FileNotFoundException e) {
            return null;
        }
        try {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } finally {
            in.close();
        }
    }
}
