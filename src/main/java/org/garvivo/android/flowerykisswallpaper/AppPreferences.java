/*
 * Keeps the app's settings and counters in one private SharedPreferences file through a single
 * shared instance. Typed getters and setters map each value to a fixed key and a default, and
 * route through the generic get and put helpers; other classes such as WallpaperPool also call
 * those helpers directly with their own keys. init(Context) must run before any read or write,
 * because prefs is null until then, and WallpaperApplication.onCreate calls it first. Every put
 * writes one key and commits it at once, with apply() on newer platforms and commit() on older
 * ones.
 */
package org.garvivo.android.flowerykisswallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

/**
 * NewApi is suppressed because apply() needs API level 9; commitEditor only calls it when the
 * static check below found that level or higher.
 */
@SuppressLint({"CommitPrefEdits", "NewApi"})
public class AppPreferences {
    // Name of the preferences file; the keys here and the per-slot wallpaper keys of WallpaperPool
    // all live in it.
    private static String prefName = "PREF_GARVIVO";
    // Chosen once per process: apply() exists from GINGERBREAD on, so older devices fall back to
    // the synchronous commit().
    private static boolean useApply = false;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            useApply = true;
        }
    }

    // Created eagerly when the class loads, so getInstance() never returns null; the object still
    // cannot read or write until init has been called.
    private static AppPreferences instance = new AppPreferences();
    protected AppPreferences() {
    }

    public static synchronized AppPreferences getInstance() {
        return instance;
    }

    // Null until init(Context) runs; every get and put dereferences it, so calling them earlier
    // throws NullPointerException.
    private SharedPreferences prefs;

    // These strings are the stored keys; changing one makes values saved under the old string
    // unreadable, and the getter falls back to its default.
    private static final String KEY_PREF_VIBRATION = "pref_key_vibration";
    private static final String KEY_PREF_SOUND_ENABLE = "pref_key_sound_enable";
    private static final String KEY_PREF_FILTER_TYPE = "pref_filter_type";
    private static final String KEY_PREF_BRIGHTNESS = "pref_brightness";
    private static final String KEY_PREF_DOUBLE_TAP = "pref_is_enable_dobuletap";
    private static final String KEY_PREF_WALLPAPER = "pref_key_wallpaper";
    private static final String KEY_PREF_LAST_LAUNCH_TIME = "pref_last_launch_time";

    private static final String KEY_PREF_LAST_TASKKILLED_TIME = "pref_last_taskkilled_time";
    private static final String KEY_PREF_LAST_LAST_TASKKILLED_TIME = "pref_last_last_taskkilled_time";
    private static final String KEY_PREF_RECOVER_TIME_FOR_STAR = "pref_recover_time_for_star";
    private static final String KEY_PREF_LAST_TASKKILL_TIME = "pref_last_taskkill_time";
    private static final String KEY_PREF_GAME_GACHA_STAR = "pref_game_gacha_star";
    private static final String KEY_PREF_IS_FIRST_GAME_GACHA = "pref_is_first_game_gacha";
    // Count of consecutive draws that unlocked nothing, read and updated by
    // WallpaperPool.unlockNext.
    private static final String KEY_CONTINUOUSLY_LOSE = "pref_continuously_lose";

    private static final String KEY_PREF_INSTALL_REFERRER = "pref_install_referrer";

    /////////////////////////////
    // getter
    /////////////////////////////
    public boolean isVibrationEnabled() {
        // The second argument of each getter is what it returns while the key has never been
        // written, for example true for sound and double tap, 100 for brightness, 4 for the gacha
        // star count and "organic" for the install referrer.
        return getBoolean(KEY_PREF_VIBRATION, false);
    }

    public boolean isSoundEnabled() {
        return getBoolean(KEY_PREF_SOUND_ENABLE, true);
    }

    public int getFilterType() {
        return getInt(KEY_PREF_FILTER_TYPE, 0);
    }

    public int getBrightness() {
        return getInt(KEY_PREF_BRIGHTNESS, 100);
    }

    public int getWallpaper() {
        return getInt(KEY_PREF_WALLPAPER, 0);
    }

    public boolean isDoubleTapEnabled() {
        return getBoolean(KEY_PREF_DOUBLE_TAP, true);
    }

    public long getLastLaunchTime() {
        return getLong(KEY_PREF_LAST_LAUNCH_TIME, 0L);
    }

    public long getLastTaskkillTime() {
        return getLong(KEY_PREF_LAST_TASKKILL_TIME, 0L);
    }

    public boolean isFirstGameGacha() {
        return getBoolean(KEY_PREF_IS_FIRST_GAME_GACHA, true);
    }

    public int getGameGachaStar() {
        return getInt(KEY_PREF_GAME_GACHA_STAR, 4);
    }

    public long getRecoverTimeForStar() {
        return getLong(KEY_PREF_RECOVER_TIME_FOR_STAR, 0);
    }

    public long getLastTaskkilledTime() {
        return getLong(KEY_PREF_LAST_TASKKILLED_TIME, 0);
    }

    public long getLastLastTaskkilledTime() {
        return getLong(KEY_PREF_LAST_LAST_TASKKILLED_TIME, 0);
    }

    public int getContinuouslyLose() {
        return getInt(KEY_CONTINUOUSLY_LOSE, 0);
    }

    public String getInstallReferrer() {
        return getString(KEY_PREF_INSTALL_REFERRER, "organic");
    }

    //////////////////////////////
    // setter
    //////////////////////////////
    public void setVibrationEnabled(boolean pEnabled) {
        putBoolean(KEY_PREF_VIBRATION, pEnabled);
    }

    public void setSoundEnabled(boolean pEnabled) {
        putBoolean(KEY_PREF_SOUND_ENABLE, pEnabled);
    }

    public void setFilterType(int type) {
        putInt(KEY_PREF_FILTER_TYPE, type);
    }

    public void setBrightness(int brightness) {
        putInt(KEY_PREF_BRIGHTNESS, brightness);
    }

    public void setWallpaper(int index) {
        putInt(KEY_PREF_WALLPAPER, index);
    }

    public void setDoubleTapEnabled(boolean enabled) {
        putBoolean(KEY_PREF_DOUBLE_TAP, enabled);
    }

    public void setLastLaunchTime(long time) {
        putLong(KEY_PREF_LAST_LAUNCH_TIME, time);
    }

    public void setLastTaskkillTime(long time) {
        putLong(KEY_PREF_LAST_TASKKILL_TIME, time);
    }

    public void setFirstGameGacha(boolean isFirst) {
        putBoolean(KEY_PREF_IS_FIRST_GAME_GACHA, isFirst);
    }

    public void setGameGachaStar(int star) {
        putInt(KEY_PREF_GAME_GACHA_STAR, star);
    }

    public void setRecoverTimeForStar(long time) {
        putLong(KEY_PREF_RECOVER_TIME_FOR_STAR, time);
    }

    public void setLastTaskkilledTime(long time) {
        putLong(KEY_PREF_LAST_TASKKILLED_TIME, time);
    }

    public void setLastLastTaskkilledTime(long time) {
        putLong(KEY_PREF_LAST_LAST_TASKKILLED_TIME, time);
    }

    public void setContinuouslyLose(int count) {
        putInt(KEY_CONTINUOUSLY_LOSE, count);
    }

    public void setInstallReferrer(String referrer) {
        putString(KEY_PREF_INSTALL_REFERRER, referrer);
    }

    //////////////////////////////
    // utility
    //////////////////////////////
    public void init(Context context) {
        // MODE_PRIVATE keeps the file private to this app; calling init again simply reassigns
        // prefs to the file of the same name.
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public int getInt(String pKey, int pDefault) {
        return prefs.getInt(pKey, pDefault);
    }

    public long getLong(String pKey, long pDefault) {
        return prefs.getLong(pKey, pDefault);
    }

    public String getString(String pKey, String pDefault) {
        return prefs.getString(pKey, pDefault);
    }

    public boolean getBoolean(String pKey, boolean pDefault) {
        return prefs.getBoolean(pKey, pDefault);
    }

    public void putInt(String pKey, int pValue) {
        // Each put opens its own editor and saves one key, so setting several values in a row
        // issues one save per value rather than one batch.
        Editor editor = prefs.edit();
        editor.putInt(pKey, pValue);
        commitEditor(editor);
    }

    public void putLong(String pKey, long pValue) {
        Editor editor = prefs.edit();
        editor.putLong(pKey, pValue);
        commitEditor(editor);
    }

    public void putString(String pKey, String pValue) {
        Editor editor = prefs.edit();
        editor.putString(pKey, pValue);
        commitEditor(editor);
    }

    public void putBoolean(String pKey, boolean pValue) {
        Editor editor = prefs.edit();
        editor.putBoolean(pKey, pValue);
        commitEditor(editor);
    }

    private void commitEditor(Editor editor) {
        // apply() updates memory at once and writes to disk in the background without reporting
        // failure; commit() writes synchronously on the calling thread and returns a success flag
        // that is ignored here.
        if (useApply) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

}
