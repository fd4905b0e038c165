// Stand-in for the game's type of this name, not the game: literal text, or a translation key
// resolved from the loaded language file.
package net.minecraft.network.chat;

import java.util.HashMap;
import java.util.Map;

public class Component {

    // The game's language, filled from assets/<mod id>/lang/en_us.json at start.
    public static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String text;
    private final boolean translatable;

    private Component(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public static Component literal(String text) {
        return new Component(text, false);
    }

    public static Component translatable(String key) {
        return new Component(key, true);
    }

    // A key with no translation shows as itself, as in the game.
    public String getString() {
        return translatable ? LANGUAGE.getOrDefault(text, text) : text;
    }
}
