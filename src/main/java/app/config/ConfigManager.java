package app.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The WNS layer's settings, set by WnsClientBase.setConfig.
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    private final Config config = new Config();

    public static ConfigManager getInstance() {
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        private final Map<String, String> values = new HashMap<>();

        public synchronized void set(String key, String value) {
            values.put(key, value);
        }

        // the value of key as a number, dflt when unset or not a number
        public synchronized long getLong(String key, long dflt) {
            try {
                String value = values.get(key);
                return value == null ? dflt : Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
    }
}
