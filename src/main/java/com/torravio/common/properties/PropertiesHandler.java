/*
 * Loads a classpath properties file once per name into a static map shared by all instances and
 * threads, then reads values from it. Every handler for the same name holds the same cached
 * configuration object. Lookups go straight to commons-configuration, so a missing key gives null
 * for strings and false for booleans.
 */
package com.torravio.common.properties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/** A settings file <name>.properties from the classpath (read as UTF-8; values are not split at commas). */
public class PropertiesHandler {

    private static final Map<String, Configuration> CACHE = new ConcurrentHashMap<String, Configuration>();

    private final Configuration config;

    public PropertiesHandler(String name) {
        this.config = getConfig(name);
    }

    public static Configuration getConfig(String name) {
        Configuration c = CACHE.get(name);
        if (c == null) {
            PropertiesConfiguration p = new PropertiesConfiguration();
            p.setDelimiterParsingDisabled(true);
            p.setEncoding("UTF-8");
            java.net.URL url = PropertiesHandler.class.getClassLoader().getResource(name + ".properties");
            // A missing file fails with IllegalStateException instead of giving an empty
            // configuration; nothing is cached in that case, so a later call tries again.
            if (url == null) {
                throw new IllegalStateException("NO SE ENCUENTRA EL ARCHIVO " + name + ".properties");
            }
            try {
                p.load(url);
            } catch (ConfigurationException e) {
                throw new IllegalStateException("NO SE PUDO LEER " + name + ".properties: " + e.getMessage(), e);
            }
            // Only a file that loaded successfully is cached; a read failure throws before
            // reaching this line.
            CACHE.put(name, p);
            c = p;
        }
        return c;
    }

    /** the value, or null when the key is absent */
    public String getStringValue(String key) throws Exception {
        return config.getString(key);
    }

    public String getValue(String key) {
        return config.getString(key);
    }

    /** false when the key is absent */
    public boolean getBooleanValue(String key) {
        // A value that is present but is not boolean text makes commons-configuration throw a
        // conversion exception instead of returning false.
        return config.getBoolean(key, false);
    }

    public List<String> getKeyList() {
        // A new list on each call, so callers may change it without affecting the configuration.
        List<String> keys = new ArrayList<String>();
        for (Iterator<String> it = config.getKeys(); it.hasNext();) {
            keys.add(it.next());
        }
        return keys;
    }
}
