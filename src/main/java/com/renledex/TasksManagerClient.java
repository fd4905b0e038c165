/*
 * Client entry point that creates the one shared TaskManager, binds a key (U by default) to open
 * TasksScreen, and wires game events to the manager. At the end of every client tick it updates
 * inventory tracking while a player exists and drains pending key presses. Connection join and
 * disconnect drive the session switch and pause timing, and a HUD element draws the task panel
 * when no screen is open.
 */
package com.renledex;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public class TasksManagerClient implements ClientModInitializer {

    /**
     * Static so Task and the renderer reach the same manager; null until onInitializeClient runs.
     */
    public static TaskManager taskManager;
    public static KeyMapping openTasksKeyBinding;

    @Override
    public void onInitializeClient() {
        taskManager = new TaskManager();

        // Register keybinding under the Tasks Manager category
        KeyMapping.Category category = new KeyMapping.Category(Identifier.fromNamespaceAndPath("tasksmanager", "tasks_manager"));
        openTasksKeyBinding = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "tasksmanager.key.open_tasks",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_U,
                category
        ));

        // Register tick event
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.player != null) {
                taskManager.updateInventoryTracking();
            }
            // Consumes every press queued since the last tick; a screen opens only when none is
            // showing, so extra presses are dropped.
            while (openTasksKeyBinding.consumeClick()) {
                if (client.gui.screen() == null) {
                    client.setScreenAndShow(new TasksScreen());
                }
            }
        });

        // Track world join/disconnect for timer pause
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Selects the session file, loads its tasks and resets the inventory baseline.
            taskManager.onWorldJoin();
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            taskManager.onWorldDisconnect();
        });

        // HUD rendering
        registerHud();
    }

    private void registerHud() {
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("tasksmanager", "hud"), (extractor, deltaTracker) -> {
            Minecraft client = Minecraft.getInstance();
            // The panel is hidden while any screen is open, TasksScreen included, and while there
            // is no player.
            if (client.gui.screen() == null && client.player != null) {
                TaskHudRenderer.render(extractor, client);
            }
        });
    }
}
