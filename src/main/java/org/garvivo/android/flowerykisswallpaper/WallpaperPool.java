/*
 * Tracks which of 48 wallpapers are unlocked and runs the random draw that unlocks more. Slot i
 * ties together wallpaperEnableKeys[i], defaultEnabled[i], wallpaperResources[i] and
 * slotStates[i]; the enabled flag is persisted per slot through AppPreferences, while the new flag
 * lives only in memory. load() must run, after AppPreferences.init, before any method that reads
 * slotStates, since it holds nulls until then. unlockNext draws with pickRandomSlot and, after
 * enough consecutive misses, falls back to pickUnusedSlot, keeping a persisted miss counter in
 * AppPreferences.
 */
package org.garvivo.android.flowerykisswallpaper;

import java.util.ArrayList;
import java.util.List;

public class WallpaperPool {
    /**
     * Created eagerly at class load; getInstance is synchronized but only reads this field.
     */
    private static WallpaperPool instance = new WallpaperPool();
    protected WallpaperPool() {
    }

    public static synchronized WallpaperPool getInstance() {
        return instance;
    }

    /**
     * Per-slot state: enabled mirrors the stored flag, and isNew marks a wallpaper just unlocked
     * by a draw.
     */
    private static class SlotState {
        public boolean enabled = false;
        public boolean isNew = false;
    }

    /**
     * Stored preference key per slot; position i belongs to slot i, so entries must stay in slot
     * order and the array must keep 48 entries to match the loops.
     */
    private static final String[] wallpaperEnableKeys = {
            "PREF_WALLPAPER_enable_001",
            "PREF_WALLPAPER_enable_002",
            "PREF_WALLPAPER_enable_003",
            "PREF_WALLPAPER_enable_004",
            "PREF_WALLPAPER_enable_005",
            "PREF_WALLPAPER_enable_006",
            "PREF_WALLPAPER_enable_007",
            "PREF_WALLPAPER_enable_008",
            "PREF_WALLPAPER_enable_009",
            "PREF_WALLPAPER_enable_010",
            "PREF_WALLPAPER_enable_011",
            "PREF_WALLPAPER_enable_012",
            "PREF_WALLPAPER_enable_013",
            "PREF_WALLPAPER_enable_014",
            "PREF_WALLPAPER_enable_015",
            "PREF_WALLPAPER_enable_016",
            "PREF_WALLPAPER_enable_017",
            "PREF_WALLPAPER_enable_018",
            "PREF_WALLPAPER_enable_019",
            "PREF_WALLPAPER_enable_020",
            "PREF_WALLPAPER_enable_021",
            "PREF_WALLPAPER_enable_022",
            "PREF_WALLPAPER_enable_023",
            "PREF_WALLPAPER_enable_024",
            "PREF_WALLPAPER_enable_025",
            "PREF_WALLPAPER_enable_026",
            "PREF_WALLPAPER_enable_027",
            "PREF_WALLPAPER_enable_028",
            "PREF_WALLPAPER_enable_029",
            "PREF_WALLPAPER_enable_030",
            "PREF_WALLPAPER_enable_031",
            "PREF_WALLPAPER_enable_032",
            "PREF_WALLPAPER_enable_033",
            "PREF_WALLPAPER_enable_034",
            "PREF_WALLPAPER_enable_035",
            "PREF_WALLPAPER_enable_036",
            "PREF_WALLPAPER_enable_037",
            "PREF_WALLPAPER_enable_038",
            "PREF_WALLPAPER_enable_039",
            "PREF_WALLPAPER_enable_040",
            "PREF_WALLPAPER_enable_041",
            "PREF_WALLPAPER_enable_042",
            "PREF_WALLPAPER_enable_043",
            "PREF_WALLPAPER_enable_044",
            "PREF_WALLPAPER_enable_045",
            "PREF_WALLPAPER_enable_046",
            "PREF_WALLPAPER_enable_047",
            "PREF_WALLPAPER_enable_048",
    };

    /**
     * Value used when a slot's key was never stored: slots 0, 1 and 2 start unlocked and the other
     * 45 start locked.
     */
    private static final boolean[] defaultEnabled = {
            true, true, true, false, false,
            false, false, false, false, false,
            false, false, false, false, false,
            false, false, false, false, false,
            false, false, false, false, false,
            false, false, false, false, false,
            false, false, false, false, false,
            false, false, false, false, false,
            false, false, false, false, false,
            false, false, false
    };

    /**
     * Row i holds the resources of slot i; the draw and the enable flags refer to wallpapers by
     * this row index.
     */
    public static final int[][] wallpaperResources = {
            // 0: リソースイメージ, 1: 選択用サムネイルイメージ
            { R.drawable.livewall_001, R.drawable.img_wall_thumb_001 },
            { R.drawable.livewall_002, R.drawable.img_wall_thumb_002 },
            { R.drawable.livewall_003, R.drawable.img_wall_thumb_003 },
            { R.drawable.livewall_004, R.drawable.img_wall_thumb_004 },
            { R.drawable.livewall_005, R.drawable.img_wall_thumb_005 },
            { R.drawable.livewall_006, R.drawable.img_wall_thumb_006 },
            { R.drawable.livewall_007, R.drawable.img_wall_thumb_007 },
            { R.drawable.livewall_008, R.drawable.img_wall_thumb_008 },
            { R.drawable.livewall_009, R.drawable.img_wall_thumb_009 },
            { R.drawable.livewall_010, R.drawable.img_wall_thumb_010 },
            { R.drawable.livewall_011, R.drawable.img_wall_thumb_011 },
            { R.drawable.livewall_012, R.drawable.img_wall_thumb_012 },
            { R.drawable.livewall_013, R.drawable.img_wall_thumb_013 },
            { R.drawable.livewall_014, R.drawable.img_wall_thumb_014 },
            { R.drawable.livewall_015, R.drawable.img_wall_thumb_015 },
            { R.drawable.livewall_016, R.drawable.img_wall_thumb_016 },
            { R.drawable.livewall_017, R.drawable.img_wall_thumb_017 },
            { R.drawable.livewall_018, R.drawable.img_wall_thumb_018 },
            { R.drawable.livewall_019, R.drawable.img_wall_thumb_019 },
            { R.drawable.livewall_020, R.drawable.img_wall_thumb_020 },
            { R.drawable.livewall_021, R.drawable.img_wall_thumb_021 },
            { R.drawable.livewall_022, R.drawable.img_wall_thumb_022 },
            { R.drawable.livewall_023, R.drawable.img_wall_thumb_023 },
            { R.drawable.livewall_024, R.drawable.img_wall_thumb_024 },
            { R.drawable.livewall_025, R.drawable.img_wall_thumb_025 },
            { R.drawable.livewall_026, R.drawable.img_wall_thumb_026 },
            { R.drawable.livewall_027, R.drawable.img_wall_thumb_027 },
            { R.drawable.livewall_028, R.drawable.img_wall_thumb_028 },
            { R.drawable.livewall_029, R.drawable.img_wall_thumb_029 },
            { R.drawable.livewall_030, R.drawable.img_wall_thumb_030 },
            { R.drawable.livewall_031, R.drawable.img_wall_thumb_031 },
            { R.drawable.livewall_032, R.drawable.img_wall_thumb_032 },
            { R.drawable.livewall_033, R.drawable.img_wall_thumb_033 },
            { R.drawable.livewall_034, R.drawable.img_wall_thumb_034 },
            { R.drawable.livewall_035, R.drawable.img_wall_thumb_035 },
            { R.drawable.livewall_036, R.drawable.img_wall_thumb_036 },
            { R.drawable.livewall_037, R.drawable.img_wall_thumb_037 },
            { R.drawable.livewall_038, R.drawable.img_wall_thumb_038 },
            { R.drawable.livewall_039, R.drawable.img_wall_thumb_039 },
            { R.drawable.livewall_040, R.drawable.img_wall_thumb_040 },
            { R.drawable.livewall_041, R.drawable.img_wall_thumb_041 },
            { R.drawable.livewall_042, R.drawable.img_wall_thumb_042 },
            { R.drawable.livewall_043, R.drawable.img_wall_thumb_043 },
            { R.drawable.livewall_044, R.drawable.img_wall_thumb_044 },
            { R.drawable.livewall_045, R.drawable.img_wall_thumb_045 },
            { R.drawable.livewall_046, R.drawable.img_wall_thumb_046 },
            { R.drawable.livewall_047, R.drawable.img_wall_thumb_047 },
            { R.drawable.livewall_048, R.drawable.img_wall_thumb_048 },
    };

    /**
     * Elements stay null until load() fills them; the accessors below index it without checks, so
     * a slot outside 0 to 47 throws ArrayIndexOutOfBoundsException.
     */
    private SlotState[] slotStates = new SlotState[48];

    /**
     * Returns a uniformly chosen locked slot, or -1 when all 48 are enabled; unlike pickRandomSlot
     * it considers every slot, including 0 to 2.
     */
    private int pickUnusedSlot() {
        List<Integer> unusedList = new ArrayList<>();
        for (int i = 0; i < 48; i++) {
            if (this.slotStates[i].enabled) {
                continue;
            }
            unusedList.add(i);
        }
        int len = unusedList.size();
        if (len == 0) {
            return -1;
        } else {
            // Math.random() is in [0, 1), so the cast yields 0 to len-1; with 5 locked slots, a
            // draw of 0.73 gives 3.65, cast to index 3, the fourth locked slot.
            int index = (int)(Math.random() * len);
            return unusedList.get(index);
        }
    }

    /**
     * Maps a uniform draw of 0 to 679 to slots 3 to 47 or to -1. Slot 3 covers 0 to 10 (11
     * values), each later slot covers 10 values, and 451 to 679 (229 values) give -1, so about
     * 33.7% of calls pick nothing and slots 0 to 2 are never picked. For example, index 157 falls
     * in 151 to 160 and gives slot 18.
     */
    private int pickRandomSlot() {
        int slot;
        int index = (int)(Math.random() * 680);
        if (index <= 10){
            slot = 3;
        }
        else if(index <= 20){
            slot = 4;
        }
        else if(index <= 30){
            slot = 5;
        }
        else if(index <= 40){
            slot = 6;
        }
        else if(index <= 50){
            slot = 7;
        }
        else if(index <= 60){
            slot = 8;
        }
        else if(index <= 70){
            slot = 9;
        }
        else if(index <= 80){
            slot = 10;
        }
        else if(index <= 90){
            slot = 11;
        }
        else if(index <= 100){
            slot = 12;
        }
        else if(index <= 110){
            slot = 13;
        }
        else if(index <= 120){
            slot = 14;
        }
        else if(index <= 130){
            slot = 15;
        }
        else if(index <= 140){
            slot = 16;
        }
        else if(index <= 150){
            slot = 17;
        }
        else if(index <= 160){
            slot = 18;
        }
        else if(index <= 170){
            slot = 19;
        }
        else if(index <= 180){
            slot = 20;
        }
        else if(index <= 190){
            slot = 21;
        }
        else if(index <= 200){
            slot = 22;
        }
        else if(index <= 210){
            slot = 23;
        }
        else if(index <= 220){
            slot = 24;
        }
        else if(index <= 230){
            slot = 25;
        }
        else if(index <= 240){
            slot = 26;
        }
        else if(index <= 250){
            slot = 27;
        }
        else if(index <= 260){
            slot = 28;
        }
        else if(index <= 270){
            slot = 29;
        }
        else if(index <= 280){
            slot = 30;
        }
        else if(index <= 290){
            slot = 31;
        }
        else if(index <= 300){
            slot = 32;
        }
        else if(index <= 310){
            slot = 33;
        }
        else if(index <= 320){
            slot = 34;
        }
        else if(index <= 330){
            slot = 35;
        }
        else if(index <= 340){
            slot = 36;
        }
        else if(index <= 350){
            slot = 37;
        }
        else if(index <= 360){
            slot = 38;
        }
        else if(index <= 370){
            slot = 39;
        }
        else if(index <= 380){
            slot = 40;
        }
        else if(index <= 390){
            slot = 41;
        }
        else if(index <= 400){
            slot = 42;
        }
        else if(index <= 410){
            slot = 43;
        }
        else if(index <= 420){
            slot = 44;
        }
        else if(index <= 430){
            slot = 45;
        }
        else if(index <= 440){
            slot = 46;
        }
        else if(index <= 450){
            slot = 47;
        }
        else{
            slot = -1;
        }
        return slot;
    }

    /**
     * Updates memory and writes the flag under the slot's key at once, so it survives a restart;
     * isWallpaperEnabled reads only the in-memory copy.
     */
    public void setWallpaperEnabled(int slotIndex, boolean enabled) {
        this.slotStates[slotIndex].enabled = enabled;
        AppPreferences.getInstance().putBoolean(wallpaperEnableKeys[slotIndex], enabled);
    }

    public boolean isWallpaperEnabled(int slotIndex) {
        return this.slotStates[slotIndex].enabled;
    }

    /**
     * Rebuilds every SlotState from storage, so any isNew marks are reset to false; unset keys
     * take defaultEnabled.
     */
    public void load() {
        AppPreferences pref = AppPreferences.getInstance();
        for (int i = 0; i < 48; i++) {
            this.slotStates[i] = new SlotState();
            this.slotStates[i].enabled = pref.getBoolean(wallpaperEnableKeys[i], defaultEnabled[i]);
        }
    }

    /**
     * Memory only: nothing persists this flag, so it is lost on the next load() or process
     * restart.
     */
    public void setWallpaperNew(int slotIndex, boolean isNew) {
        this.slotStates[slotIndex].isNew = isNew;
    }

    public boolean isWallpaperNew(int slotIndex) {
        return this.slotStates[slotIndex].isNew;
    }

    /**
     * True only when each of the 48 slots, including the three default ones, is enabled.
     */
    public boolean areAllEnabled() {
        for (int i = 0; i < 48; i++) {
            if (!this.slotStates[i].enabled) {
                return false;
            }
        }
        return true;
    }

    /**
     * Outcome of one draw: unlocked stays false and wallpaperIndex stays -1 when nothing new was
     * unlocked.
     */
    public static class UnlockResult {
        public boolean unlocked = false;
        public int wallpaperIndex = -1;
    }

    /**
     * Performs one draw. A pick of an already enabled slot counts as a miss, just like -1. The
     * counter is checked before it is raised, so starting from 0, misses one to ten raise it to
     * 10, and the eleventh consecutive miss unlocks a locked slot through pickUnusedSlot and
     * resets the counter to 0.
     */
    public UnlockResult unlockNext() {
        UnlockResult result = new UnlockResult();
        int index = pickRandomSlot();
        // Both checks are needed: -1 means no slot was drawn, and an enabled slot would unlock
        // nothing new.
        if (index != -1 && !this.isWallpaperEnabled(index)) {
            result.unlocked = true;
            result.wallpaperIndex = index;
            this.setWallpaperEnabled(index, true);
            this.setWallpaperNew(index, true);
        }
        if (result.unlocked) {
            // Any real unlock clears the streak of misses.
            AppPreferences.getInstance().setContinuouslyLose(0);
        } else {
            // after 10 misses in a row, unlock a random still-locked wallpaper
            if (AppPreferences.getInstance().getContinuouslyLose() >= 10) {
                index = pickUnusedSlot();
                // When every slot is already enabled, nothing is unlocked and the counter keeps
                // its value, neither reset nor raised.
                if (index != -1) {
                    result.unlocked = true;
                    result.wallpaperIndex = index;
                    this.setWallpaperEnabled(index, true);
                    this.setWallpaperNew(index, true);
                    AppPreferences.getInstance().setContinuouslyLose(0);
                }
            }
            else{
                // The counter lives in preferences, so a streak of misses carries over across app
                // restarts.
                AppPreferences.getInstance().setContinuouslyLose(AppPreferences.getInstance().getContinuouslyLose()+1);
            }
        }
        return result;
    }
}
