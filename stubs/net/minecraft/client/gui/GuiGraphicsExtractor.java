// Stand-in for the game's type of this name, not the game's renderer: it draws one frame into an
// image with Java2D, and keeps each text it drew, with its place, so a frame can be read back.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {

    private final BufferedImage image;
    private final Graphics2D graphics;
    private final List<Text> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setColor(new Color(0xFF303040));
        graphics.fillRect(0, 0, width, height);
        graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public BufferedImage image() { return image; }
    public List<Text> texts() { return texts; }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        // Text whose start lies outside the scissor is not seen, so it is not kept either.
        Rectangle clip = graphics.getClipBounds();
        if (clip == null || clip.contains(x, y)) texts.add(new Text(text, x, y));
        if (shadow) drawChars(text, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | color & 0xFF000000);
        drawChars(text, x, y, color);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    // A plain square in place of the item's icon, its colour taken from the item's id.
    public void item(ItemStack stack, int x, int y) {
        int hue = BuiltInRegistries.ITEM.getKey(stack.getItem()).hashCode();
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | (hue & 0x7F7F7F) + 0x404040);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        graphics.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void disableScissor() {
        graphics.setClip(null);
    }

    // One character a cell, so the drawn width is the one Font.width gives.
    private void drawChars(String text, int x, int y, int color) {
        graphics.setColor(new Color(color, true));
        int[] chars = text.codePoints().toArray();
        for (int i = 0; i < chars.length; i++) {
            graphics.drawString(Character.toString(chars[i]), x + i * Font.CHAR_WIDTH, y + 8);
        }
    }

    public record Text(String text, int x, int y) {}
}
