package cn.brarilin.system.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * System settings such as {@code system.todoMsgDetial}, {@code system.envrionment} and
 * {@code mail.username}: read from the settings file {@code workflow.properties} on the class
 * path; a system property of the same name wins. Null when neither has the key.
 */
public class CacheConfig {

    private static final Properties SETTINGS = load();

    public static String getSyetemConfigValue(String key) {
        return System.getProperty(key, SETTINGS.getProperty(key));
    }

    private static Properties load() {
        Properties settings = new Properties();
        try (InputStream in = CacheConfig.class.getResourceAsStream("/workflow.properties")) {
            if (in != null) {
                settings.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return settings;
    }

}
