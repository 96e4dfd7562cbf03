/*
 * Test helper that reads the private soundPool field of the EffectPlayer singleton by reflection
 * and asks Robolectric's shadow whether a raw resource was played.
 */
package org.garvivo.android.flowerykisswallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import java.lang.reflect.Field;

import org.garvivo.android.flowerykisswallpaper.helpers.EffectPlayer;

/** Reads back which sounds the application's EffectPlayer played. */
public class EffectSounds {
    public static boolean played(int rawId) {
        try {
            Field field = EffectPlayer.class.getDeclaredField("soundPool");
            field.setAccessible(true);
            // The shadow matches by raw resource id, so callers pass R.raw ids, not sample ids; a
            // renamed field fails the test as an AssertionError.
            return shadowOf((SoundPool) field.get(EffectPlayer.getInstance())).wasResourcePlayed(rawId);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
