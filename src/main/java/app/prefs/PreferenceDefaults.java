/*
 * A static key-to-default table, filled once at class load and read by key.
 */
package app.prefs;

import java.util.HashMap;
import java.util.Map;

/**
 * Default values of the stored settings, read by PreferenceStore when a key has not been stored.
 */
public final class PreferenceDefaults {

    /**
     * Written only in the static block below, so lookups need no locking.
     */
    private static final Map<String, Object> defaults = new HashMap<>();

    static {
        defaults.put("is_ask_for_permission", false);
    }

    private PreferenceDefaults() {
    }

    /**
     * The registered default for key, or null when there is none.
     */
    public static Object defaultFor(String key) {
        return defaults.get(key);
    }
}
