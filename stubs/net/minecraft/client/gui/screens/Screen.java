// Stand-in for the game's type of this name, not the game. As in the game, a click on a widget
// focuses it (and no other) and clicks it, typed characters and other keys go to the focused
// widget, Escape closes the screen, and the widgets are drawn over whatever the screen drew.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {

    public int width;
    public int height;
    protected Font font;
    protected final Component title;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    // Called by the game each time the screen is shown or the window is resized.
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        this.font = Minecraft.getInstance().font;
        widgets.clear();
        init();
    }

    protected void init() {}

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void removeWidget(AbstractWidget widget) {
        widgets.remove(widget);
    }

    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        for (AbstractWidget widget : widgets) widget.render(context, font);
    }

    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        for (AbstractWidget widget : widgets) {
            if (widget.isMouseOver(click.x(), click.y())) {
                for (AbstractWidget other : widgets) other.setFocused(other == widget);
                widget.onClick();
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent click) {
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public boolean keyPressed(KeyEvent input) {
        if (input.isEscape()) {
            onClose();
            return true;
        }
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.isFocused()) widget.keyPressed(input);
        }
        return true;
    }

    public void charTyped(char c) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.isFocused()) widget.charTyped(c);
        }
    }

    public void onClose() {
        Minecraft.getInstance().setScreenAndShow(null);
    }
}
