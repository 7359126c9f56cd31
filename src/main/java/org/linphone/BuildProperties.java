/*
 * Loads the system build.prop into a Properties table once, at construction, and answers key and
 * value lookups against it. checkSystemVersion classifies the vendor ROM by which marker key is
 * present, while checkManufacturer reads the platform's Build field and needs no instance.
 */
package org.linphone;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class BuildProperties {
    public static final String XIAOMI = "Xiaomi";
    public static final String HUAWEI = "HUAWEI";
    public static final String UNKNOWN = "unknown";
    public static final String MIUI = "miui";
    public static final String EMUI = "emui";
    public static final String MEIZU = "Meizu";
    public static final String FLYME = "flyme";

    private final Properties properties;

    /**
     * A failure to open or parse the file is only printed and leaves the table empty, so every
     * lookup then misses and checkSystemVersion returns UNKNOWN.
     */
    public BuildProperties() {
        properties = new Properties();
        try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            properties.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String checkManufacturer() {
        return Build.MANUFACTURER;
    }

    public String checkSystemVersion() {
        // Keys are tested in this order and the first one present wins, so a file holding more
        // than one marker still yields a single result.
        String rom = UNKNOWN;
        if (containsKey("ro.build.version.emui")) {
            rom = EMUI;
        } else if (containsKey("ro.miui.ui.version.code")) {
            rom = MIUI;
        } else if (containsKey("ro.flyme.published")) {
            rom = FLYME;
        }
        return rom;
    }

    public boolean containsKey(final Object key) {
        return properties.containsKey(key);
    }

    public boolean containsValue(final Object value) {
        return properties.containsValue(value);
    }

    public String getProperty(final String name) {
        return properties.getProperty(name);
    }

    public String getProperty(final String name, final String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }
}
