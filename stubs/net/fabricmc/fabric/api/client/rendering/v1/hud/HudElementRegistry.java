// Stand-in for Fabric API's type of this name, not Fabric: it keeps the elements that the game
// draws every frame, in order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {

    public static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    // The game hands over its frame timer, which the stand-in has none of: it passes null.
    public interface HudElement {
        void extractRenderState(GuiGraphicsExtractor extractor, Object deltaTracker);
    }
}
