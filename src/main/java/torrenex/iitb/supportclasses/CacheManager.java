package torrenex.iitb.supportclasses;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves strings by key in the app's private preferences, so they survive a restart of the app.
 */
public class CacheManager {
    private SharedPreferences preferences;

    public CacheManager(Context context) {
        preferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    // Null when nothing is saved under the key.
    public String get(String key) {
        return preferences.getString(key, null);
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void delete(String key) {
        preferences.edit().remove(key).apply();
    }
}
