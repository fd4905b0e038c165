// Stand-in for the game's type of this name, not the game: a key press by its GLFW key code.
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

public record KeyEvent(int key) {

    public boolean isEscape() {
        return key == GLFW.GLFW_KEY_ESCAPE;
    }
}
