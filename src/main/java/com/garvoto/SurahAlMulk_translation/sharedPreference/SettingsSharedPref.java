/*
 * Wraps the private "settings" preferences file. Each getter builds a new map from the stored
 * values, with a default for any missing key. Each setter writes one key with apply(), which
 * updates the in-memory copy at once and saves to disk in the background, so a read right after a
 * set sees the new value.
 */
package com.garvoto.SurahAlMulk_translation.sharedPreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.HashMap;

/** The user's settings, kept in SharedPreferences, and the screen's size class. */
public class SettingsSharedPref {

    private final Context context;
    private final SharedPreferences pref;

    public SettingsSharedPref(Context context) {
        this.context = context;
        pref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** "small", "medium" or "large", from the screen's size class. */
    public String getDevice() {
        // Masking keeps only the size bits of screenLayout. An undefined size (0) and NORMAL both
        // fall through to "medium", while XLARGE counts as "large" because its value is above
        // LARGE.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size == Configuration.SCREENLAYOUT_SIZE_SMALL)
            return "small";
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "large" : "medium";
    }

    public HashMap<String, Boolean> getTransSettings() {
        HashMap<String, Boolean> map = new HashMap<>();
        map.put("transliteration", pref.getBoolean("transliteration", true));
        return map;
    }

    public void setTransSettings(boolean transliteration) {
        pref.edit().putBoolean("transliteration", transliteration).apply();
    }

    /** "fontIndex" is the text-size step, -1 until one is chosen. */
    public HashMap<String, Integer> getFontSettings() {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("fontIndex", pref.getInt("fontIndex", -1));
        // No setter in this class writes these two keys, so they read back as 0 unless the file
        // already holds them.
        map.put("fontArabic", pref.getInt("fontArabic", 0));
        map.put("fontEnglish", pref.getInt("fontEnglish", 0));
        return map;
    }

    public void setFontSettings(int fontIndex) {
        pref.edit().putInt("fontIndex", fontIndex).apply();
    }

    /** "translation" is 1 to 12 in the order of Surah_Activty's switch; 3 is English. */
    public HashMap<String, Integer> getTranslationSettings() {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("translation", pref.getInt("translation", 3));
        return map;
    }

    public void setTranslationSettings(int translation) {
        pref.edit().putInt("translation", translation).apply();
    }
}
