// Stand-in for the game's type of this name, not the game: a monospaced font, 6 px a character,
// which GuiGraphicsExtractor draws with.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {

    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
