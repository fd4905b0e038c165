// Stand-in for the game's start, not the game: it loads the mod as Fabric would (fabric.mod.json,
// the mod's language file, the client entrypoint), then plays it from commands, one a line, and
// runs one client tick after each command, as the game loop would. No server is contacted.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * Unlike the game, which ticks twenty times a second on its own, time here moves only by commands,
 * with one end-of-tick pass after each.
 */
public class Main {

    private static final int STACK_SIZE = 64;

    private final Minecraft client;
    // Each world or server keeps its own inventory for the next time it is joined.
    private final Map<String, Minecraft.Inventory> inventories = new HashMap<>();

    public Main(File gameDirectory) throws Exception {
        // A new game starts with no mod's listeners registered.
        ClientTickEvents.END_CLIENT_TICK.listeners.clear();
        ClientPlayConnectionEvents.JOIN.listeners.clear();
        ClientPlayConnectionEvents.DISCONNECT.listeners.clear();
        KeyMappingHelper.MAPPINGS.clear();
        HudElementRegistry.ELEMENTS.clear();
        client = new Minecraft(gameDirectory, 640, 360);

        JsonObject mod = readJson("fabric.mod.json");
        JsonObject language = readJson("assets/" + mod.get("id").getAsString() + "/lang/en_us.json");
        for (String key : language.keySet()) Component.LANGUAGE.put(key, language.get(key).getAsString());
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            Class<?> type = Class.forName(entrypoint.getAsString());
            ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
        }
    }

    public static void main(String[] args) throws Exception {
        Main game = new Main(new File(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                game.run(line);
            } catch (RuntimeException e) {
                System.out.println("cannot run '" + line + "': " + e);
            }
        }
    }

    public void run(String command) throws Exception {
        String[] words = command.split(" ");
        Screen screen = client.gui.screen();
        if (screen == null && command.matches("(type|click|drag|scroll) .*")) {
            throw new IllegalStateException("no screen is open");
        }
        switch (words[0]) {
            case "join" -> join(words[1], words[2]);
            case "leave" -> leave();
            case "give" -> give(item(words[1]), Integer.parseInt(words[2]));
            case "take" -> take(item(words[1]), Integer.parseInt(words[2]));
            case "key" -> key(screen, words[1]);
            case "type" -> {
                for (char c : command.substring("type ".length()).toCharArray()) screen.charTyped(c);
            }
            case "click" -> {
                MouseButtonEvent at = mouse(words[1], words[2]);
                screen.mouseClicked(at, false);
                screen.mouseReleased(at);
            }
            case "drag" -> {
                MouseButtonEvent from = mouse(words[1], words[2]);
                MouseButtonEvent to = mouse(words[3], words[4]);
                screen.mouseClicked(from, false);
                // One drag event covers the whole move with its full offset, whereas the game
                // sends one per mouse movement, each carrying only that step's offset.
                screen.mouseDragged(to, to.x() - from.x(), to.y() - from.y());
                screen.mouseReleased(to);
            }
            case "scroll" -> screen.mouseScrolled(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0,
                    Double.parseDouble(words[3]));
            case "resize" -> {
                // As in the game, a new window size rebuilds the open screen's widgets.
                client.width = Integer.parseInt(words[1]);
                client.height = Integer.parseInt(words[2]);
                if (screen != null) screen.init(client.width, client.height);
            }
            case "wait" -> Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
            case "shot" -> ImageIO.write(frame().image(), "png", new File(words[1]));
            default -> throw new IllegalArgumentException("unknown command");
        }
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners) {
            listener.onEndTick(client);
        }
    }

    // One frame: every HUD element, then the open screen over them.
    public GuiGraphicsExtractor frame() {
        GuiGraphicsExtractor extractor = new GuiGraphicsExtractor(client.width, client.height);
        for (HudElementRegistry.HudElement element : HudElementRegistry.ELEMENTS.values()) {
            // The game passes a delta tracker here; this stub passes null.
            element.extractRenderState(extractor, null);
        }
        Screen screen = client.gui.screen();
        // The mouse position is always 0,0 and the partial tick 0, where the game passes the
        // pointer's place and the frame's partial tick.
        if (screen != null) screen.extractRenderState(extractor, 0, 0, 0);
        return extractor;
    }

    private void join(String kind, String name) {
        if (!kind.equals("world") && !kind.equals("server")) throw new IllegalArgumentException("join world|server");
        client.currentServer = kind.equals("server") ? new Minecraft.ServerData(name) : null;
        client.singleplayerServer = kind.equals("world") ? new Minecraft.IntegratedServer(name) : null;
        client.player = new Minecraft.LocalPlayer(inventories.computeIfAbsent(kind + " " + name,
                key -> new Minecraft.Inventory()));
        for (ClientPlayConnectionEvents.Join listener : ClientPlayConnectionEvents.JOIN.listeners) {
            // The game passes the connection's packet listener and packet sender here; this stub
            // passes null for both, so a listener that uses them gets null.
            listener.onPlayReady(null, null, client);
        }
    }

    private void leave() {
        for (ClientPlayConnectionEvents.Disconnect listener : ClientPlayConnectionEvents.DISCONNECT.listeners) {
            listener.onPlayDisconnect(null, client);
        }
        client.player = null;
        client.currentServer = null;
        client.singleplayerServer = null;
    }

    private void give(Item item, int count) {
        Minecraft.Inventory inventory = client.player.getInventory();
        // Slots fill in order, so an empty slot ahead of a partial stack of the same item is used
        // first, unlike the game, which tops up existing stacks first: with slot 0 empty and 10
        // oak logs in slot 1, giving 5 puts them in slot 0.
        for (int i = 0; i < inventory.getContainerSize() && count > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty()) inventory.setItem(i, stack = new ItemStack(item, 0));
            if (stack.getItem() != item) continue;
            int moved = Math.min(STACK_SIZE - stack.getCount(), count);
            stack.setCount(stack.getCount() + moved);
            count -= moved;
        }
    }

    private void take(Item item, int count) {
        Minecraft.Inventory inventory = client.player.getInventory();
        for (int i = 0; i < inventory.getContainerSize() && count > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty() || stack.getItem() != item) continue;
            int moved = Math.min(stack.getCount(), count);
            stack.setCount(stack.getCount() - moved);
            count -= moved;
        }
    }

    // With a screen open the key goes to it; with none, to the key mappings, as in the game.
    private void key(Screen screen, String name) {
        int code = switch (name) {
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            default -> Character.toUpperCase(name.charAt(0));
        };
        KeyEvent event = new KeyEvent(code);
        if (screen != null) {
            screen.keyPressed(event);
            return;
        }
        for (KeyMapping mapping : KeyMappingHelper.MAPPINGS) {
            if (mapping.matches(event)) mapping.click();
        }
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getOptional(Identifier.tryParse(id)).orElseThrow();
    }

    private static MouseButtonEvent mouse(String x, String y) {
        return new MouseButtonEvent(Double.parseDouble(x), Double.parseDouble(y), 0);
    }

    private static JsonObject readJson(String resource) throws IOException {
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IOException(resource + " is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
