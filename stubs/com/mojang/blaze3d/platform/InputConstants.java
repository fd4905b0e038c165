// Stand-in for the game's type of this name, not the game: only the key kind the mod names.
package com.mojang.blaze3d.platform;

public final class InputConstants {

    public enum Type { KEYSYM }
}
