/*
 * Keeps the task list for the current world or server, saves it to a per-session JSON file in the
 * game's config folder, and advances item counts from changes in the player's inventory.
 * onWorldJoin picks the session key and file path that load and save use; save does nothing before
 * that. Each tick, updateInventoryTracking compares a fresh inventory tally with the previous one
 * and adds the difference to each open task for that item. The previous snapshot is therefore a
 * shared baseline, which addTask, updateTarget, onWorldJoin and resetTracking re-seed. A
 * disconnect stamps a pause start, and the next join to the same session adds the gap to a pause
 * total that the HUD and Task subtract from the clock.
 */
package com.renledex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public class TaskManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path configDir;
    private Path filePath;

    private final List<Task> tasks = new ArrayList<>();
    /**
     * Per-item totals from the last tally, keyed by registry id string; inventory changes are
     * measured against it.
     */
    private Map<String, Integer> previousInventorySnapshot = new HashMap<>();

    // Timer pause tracking
    private long totalPauseTime = 0;
    /**
     * Wall-clock milliseconds at the last disconnect, or 0 when no pause is pending.
     */
    private long pauseStartTime = 0;

    // World identifier
    private String sessionKey;

    public TaskManager() {
        Minecraft client = Minecraft.getInstance();
        this.configDir = client.gameDirectory.toPath().resolve("config").resolve("tasksmanager");
        this.filePath = null;
        this.sessionKey = null;
    }

    private static String sanitizeKey(String key) {
        // Replaces each character other than letters, digits, underscore, dot and hyphen, so
        // "host:25565" becomes "host_25565" and can be part of a file name.
        return key.replaceAll("[^a-zA-Z0-9_.-]", "_");
    }

    private void determineSessionKey() {
        Minecraft client = Minecraft.getInstance();
        // A multiplayer server, keyed by its address, takes precedence over a local world, keyed
        // by its level name.
        if (client.getCurrentServer() != null) {
            sessionKey = sanitizeKey(client.getCurrentServer().ip);
        } else if (client.getSingleplayerServer() != null) {
            sessionKey = sanitizeKey(client.getSingleplayerServer().getWorldData().getLevelName());
        } else {
            sessionKey = "unknown";
        }
        filePath = configDir.resolve("tasks_" + sessionKey + ".json");
    }

    // Persistence

    public void load() {
        // Without a file, the session keeps whatever the list already holds.
        if (!Files.exists(filePath)) return;
        try {
            String content = Files.readString(filePath);
            if (content == null || content.trim().isEmpty()) return;

            JsonElement jsonElement = JsonParser.parseString(content);
            // Anything other than a JSON object is ignored and leaves the current tasks untouched.
            if (jsonElement == null || !jsonElement.isJsonObject()) return;

            JsonObject json = jsonElement.getAsJsonObject();

            if (json.has("totalPauseTime")) {
                totalPauseTime = json.get("totalPauseTime").getAsLong();
            }

            // The list is replaced only when a tasks array is present; entries that are not
            // objects are skipped.
            if (json.has("tasks") && json.get("tasks").isJsonArray()) {
                JsonArray tasksArray = json.getAsJsonArray("tasks");
                tasks.clear();
                for (int i = 0; i < tasksArray.size(); i++) {
                    if (tasksArray.get(i).isJsonObject()) {
                        tasks.add(new Task(tasksArray.get(i).getAsJsonObject()));
                    }
                }
            }
        } catch (Exception e) {
            // Read and parse failures, including a task missing name or targetCount, are logged
            // and end the load; tasks added before the failure stay in the list.
            System.err.println("[TasksManager] Failed to load tasks: " + e.getMessage());
        }
    }

    public void save() {
        if (filePath == null) return;
        try {
            // Creates the config folder on first save.
            Files.createDirectories(configDir);
            JsonObject json = new JsonObject();
            json.addProperty("totalPauseTime", totalPauseTime);

            JsonArray tasksArray = new JsonArray();
            for (Task task : tasks) {
                tasksArray.add(task.toJson());
            }
            json.add("tasks", tasksArray);

            // Rewrites the whole file on each save, using FileWriter's platform default charset.
            try (FileWriter writer = new FileWriter(filePath.toFile())) {
                GSON.toJson(json, writer);
            }
        } catch (IOException e) {
            System.err.println("[TasksManager] Failed to save tasks: " + e.getMessage());
        }
    }

    // Task list management

    public List<Task> getTasks() {
        // Read-only view; changes go through the methods below, each of which saves.
        return Collections.unmodifiableList(tasks);
    }

    public List<Task> getVisibleTasks() {
        // A new list, so callers can keep or change it without touching the stored tasks.
        List<Task> visible = new ArrayList<>();
        for (Task task : tasks) {
            if (!task.isHidden()) visible.add(task);
        }
        return visible;
    }

    public void addTask(String name, String itemId, int targetCount) {
        Task task = new Task(name, itemId, targetCount);
        if (task.hasItem()) {
            // A new item task starts from what the player already holds, and that item's baseline
            // is set to the same number so the next tick does not add it again. Holding 20 with a
            // target of 16 stores 16 and completes the task at once.
            Map<String, Integer> snapshot = getInventorySnapshot();
            int currentInInventory = snapshot.getOrDefault(itemId, 0);
            task.setCurrentCount(currentInInventory);
            previousInventorySnapshot.put(itemId, currentInInventory);
            if (currentInInventory >= targetCount) {
                task.setCompleted(true);
            }
        }
        tasks.add(task);
        save();
    }

    public void removeTask(String taskId) {
        // An unknown id leaves the list unchanged but still saves.
        tasks.removeIf(task -> task.getId().equals(taskId));
        save();
    }

    public void toggleHidden(String taskId) {
        for (Task task : tasks) {
            if (task.getId().equals(taskId)) {
                task.setHidden(!task.isHidden());
                save();
                break;
            }
        }
    }

    public void updateTarget(String taskId, int newTarget) {
        for (Task task : tasks) {
            if (task.getId().equals(taskId)) {
                // The target is set before the count so the cap uses the new target. A target
                // already met marks the task completed, but raising the target never clears
                // completion.
                task.setTargetCount(newTarget);
                if (task.hasItem()) {
                    Map<String, Integer> snapshot = getInventorySnapshot();
                    int currentInInventory = snapshot.getOrDefault(task.getItemId(), 0);
                    task.setCurrentCount(currentInInventory);
                    previousInventorySnapshot.put(task.getItemId(), currentInInventory);
                    if (currentInInventory >= newTarget) {
                        task.setCompleted(true);
                    }
                }
                save();
                break;
            }
        }
    }

    public void toggleComplete(String taskId) {
        for (Task task : tasks) {
            if (task.getId().equals(taskId)) {
                // Reopening an item task keeps its count, so the next tick completes it again if
                // the count still meets the target.
                task.setCompleted(!task.isCompleted());
                save();
                break;
            }
        }
    }

    public void updateDeadline(String taskId, Long deadline) {
        for (Task task : tasks) {
            if (task.getId().equals(taskId)) {
                task.setDeadline(deadline);
                save();
                break;
            }
        }
    }

    // Inventory tracking

    public void updateInventoryTracking() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;

        Map<String, Integer> currentSnapshot = getInventorySnapshot();

        for (Task task : tasks) {
            // Finished tasks are skipped, so their counts freeze where they stopped.
            if (task.isCompleted()) continue;
            if (!task.hasItem()) continue;

            String taskItemId = task.getItemId();
            int prevCount = previousInventorySnapshot.getOrDefault(taskItemId, 0);
            int currCount = currentSnapshot.getOrDefault(taskItemId, 0);
            // Works on the change, not the total: picking up 5 and dropping 2 between ticks adds
            // 3, and each open task for that item gains it.
            int diff = currCount - prevCount;

            if (diff != 0) {
                int newCount = task.getCurrentCount() + diff;
                // Floored at zero here and capped at the target by setCurrentCount; with count 10,
                // target 12 and a gain of 5, the count becomes 12 and the task completes.
                task.setCurrentCount(Math.max(0, newCount));
            }

            if (task.getCurrentCount() >= task.getTargetCount()) {
                task.setCompleted(true);
            }
        }

        // The whole tally becomes the new baseline, including items no task tracks.
        previousInventorySnapshot = currentSnapshot;
    }

    private Map<String, Integer> getInventorySnapshot() {
        Map<String, Integer> snapshot = new HashMap<>();
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return snapshot;

        // Sums stack sizes over every slot of the player's inventory container, merging stacks of
        // the same item.
        for (int i = 0; i < client.player.getInventory().getContainerSize(); i++) {
            ItemStack stack = client.player.getInventory().getItem(i);
            if (!stack.isEmpty()) {
                String idString = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
                snapshot.merge(idString, stack.getCount(), Integer::sum);
            }
        }
        return snapshot;
    }

    // Timer pause

    public long getTotalPauseTime() {
        return totalPauseTime;
    }

    public void onWorldJoin() {
        String prevSessionKey = sessionKey;
        determineSessionKey();
        // Another world or server starts from its own file alone, not from the last one's tasks.
        if (!sessionKey.equals(prevSessionKey)) {
            tasks.clear();
            totalPauseTime = 0;
        }
        load();
        // Counts are as saved, so what is carried now is the baseline and is not counted again.
        previousInventorySnapshot = getInventorySnapshot();

        // If we reconnected to the same world, accumulate pause time
        if (pauseStartTime > 0 && sessionKey.equals(prevSessionKey)) {
            // Disconnecting at 1000000 and rejoining at 1090000 adds 90000 ms, pushing each
            // deadline back by 90 seconds on the pause-adjusted clock.
            totalPauseTime += Instant.now().toEpochMilli() - pauseStartTime;
            save();
        }
        // Cleared so a later join without a disconnect adds nothing; switching to another session
        // drops the pending pause without counting it.
        pauseStartTime = 0;
    }

    public void onWorldDisconnect() {
        pauseStartTime = Instant.now().toEpochMilli();
        // Saves the tasks on leaving; the pause start stays in memory, and only the total is
        // written.
        save();
    }

    public void resetTracking() {
        // Re-tallies the inventory and sets each task's count to what is held now, still capped by
        // its target; item-less tasks get 0, since their empty id is not in the tally. Completion
        // flags are left as they are.
        previousInventorySnapshot = getInventorySnapshot();
        for (Task task : tasks) {
            String taskItemId = task.getItemId();
            int currentInInventory = previousInventorySnapshot.getOrDefault(taskItemId, 0);
            task.setCurrentCount(currentInInventory);
        }
    }
}
