// Stand-in for the game's client class of this name, not the game: the game folder, the GUI with
// its open screen and chat, the player with a 36-slot inventory, and the world or server joined.
// The stand-in start (net.minecraft.client.main.Main) sets the player and the world.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class Minecraft {

    private static Minecraft instance;

    public final File gameDirectory;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public int width;
    public int height;
    public LocalPlayer player;
    public ServerData currentServer;
    public IntegratedServer singleplayerServer;

    public Minecraft(File gameDirectory, int width, int height) {
        this.gameDirectory = gameDirectory;
        this.width = width;
        this.height = height;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }
    public ServerData getCurrentServer() { return currentServer; }
    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }

    public void setScreenAndShow(Screen screen) {
        gui.screen = screen;
        if (screen != null) screen.init(width, height);
    }

    public static class Gui {
        private Screen screen;
        public final Hud hud = new Hud();

        public Screen screen() { return screen; }
    }

    public static class Hud {
        private final Chat chat = new Chat();

        public Chat getChat() { return chat; }
    }

    // Chat lines are printed, and kept for whoever reads the game's chat.
    public static class Chat {
        public final List<String> messages = new ArrayList<>();

        public void addClientSystemMessage(Component message) {
            messages.add(message.getString());
            System.out.println("[chat] " + message.getString());
        }
    }

    public static class ServerData {
        public final String ip;

        public ServerData(String ip) { this.ip = ip; }
    }

    public static class IntegratedServer {
        private final WorldData worldData;

        public IntegratedServer(String levelName) { this.worldData = new WorldData(levelName); }
        public WorldData getWorldData() { return worldData; }
    }

    public static class WorldData {
        private final String levelName;

        public WorldData(String levelName) { this.levelName = levelName; }
        public String getLevelName() { return levelName; }
    }

    public static class LocalPlayer {
        private final Inventory inventory;

        public LocalPlayer(Inventory inventory) { this.inventory = inventory; }
        public Inventory getInventory() { return inventory; }
    }

    public static class Inventory {
        /**
         * Only 36 slots; the game's player inventory also counts armour and offhand slots in
         * getContainerSize.
         */
        private final ItemStack[] slots = new ItemStack[36];

        public Inventory() { java.util.Arrays.fill(slots, ItemStack.EMPTY); }
        public int getContainerSize() { return slots.length; }
        public ItemStack getItem(int slot) { return slots[slot]; }
        public void setItem(int slot, ItemStack stack) { slots[slot] = stack; }
    }
}
