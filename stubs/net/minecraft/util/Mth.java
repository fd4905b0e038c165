// Stand-in for the game's type of this name, not the game: the clamps the mod calls.
package net.minecraft.util;

public final class Mth {

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
