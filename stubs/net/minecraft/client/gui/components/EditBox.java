// Stand-in for the game's type of this name, not the game: a one-line text field. Typing adds at
// the end and Backspace takes the last character; every change, setValue's too, reaches the
// responder, as in the game.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {

    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height);
    }

    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public String getValue() { return value; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    @Override
    public void charTyped(char c) {
        if (value.length() < maxLength) setValue(value + c);
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_BACKSPACE && !value.isEmpty()) {
            setValue(value.substring(0, value.length() - 1));
        }
    }

    @Override
    public void render(GuiGraphicsExtractor context, Font font) {
        context.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        context.text(font, isFocused() ? value + "_" : value, x + 4, y + (height - 8) / 2, 0xFFE0E0E0, true);
    }
}
