/*
 * Wraps the VibrationEffect factory in one static method that fixes the amplitude to the device
 * default.
 */
package compat;

import android.os.VibrationEffect;

/**
 * Builds the vibration the scanner and the settings screen play on API 26 and later.
 */
public final class VibrationEffectCompat {

    private VibrationEffectCompat() {
    }

    /**
     * One vibration of the given length in milliseconds, at the device's default amplitude.
     */
    public static VibrationEffect oneShot(int ms) {
        // createOneShot throws IllegalArgumentException when ms is zero or less, so callers pass a
        // positive length.
        return VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE);
    }
}
