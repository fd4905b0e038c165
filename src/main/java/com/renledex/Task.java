/*
 * Holds one player goal: a name, an optional item registry id with a target and running count,
 * hidden and completed flags, a creation time and an optional deadline. A task is either built
 * fresh with a random id or rebuilt from the JSON object that toJson writes, so the two must keep
 * the same keys. The deadline check subtracts the shared manager's accumulated pause time. getItem
 * resolves the stored id against the game's item registry and gives null for anything it cannot
 * resolve.
 */
package com.renledex;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public class Task {

    /**
     * Random UUID string for new tasks, kept as-is on reload; the manager matches on it to edit or
     * remove a task.
     */
    private final String id;
    private String name;
    private String itemId;
    private int targetCount;
    private int currentCount;
    private boolean hidden;
    private boolean completed;
    /**
     * Wall-clock milliseconds at construction, not pause-adjusted; the HUD uses it as the start of
     * the deadline window.
     */
    private long createdAt;
    private Long deadline; // Unix ms timestamp of deadline, null = no deadline

    public Task(String name, String itemId, int targetCount) {
        this.id = UUID.randomUUID().toString();
        this.name = name;
        // A null item id throws here; an empty id means the task tracks no item.
        this.itemId = itemId.isEmpty() ? "" : itemId;
        this.targetCount = targetCount;
        this.currentCount = 0;
        this.hidden = false;
        this.completed = false;
        this.createdAt = Instant.now().toEpochMilli();
        this.deadline = null;
    }

    public Task(JsonObject json) {
        // Optional keys fall back to defaults, so files without them still load. A missing name or
        // targetCount makes get return null and the call throw.
        this.id = json.has("id") ? json.get("id").getAsString() : UUID.randomUUID().toString();
        this.name = json.get("name").getAsString();
        this.itemId = json.has("itemId") ? json.get("itemId").getAsString() : "";
        this.targetCount = json.get("targetCount").getAsInt();
        this.currentCount = json.has("currentCount") ? json.get("currentCount").getAsInt() : 0;
        this.hidden = json.has("hidden") && json.get("hidden").getAsBoolean();
        this.completed = json.has("completed") && json.get("completed").getAsBoolean();
        // A missing createdAt becomes the load time, which restarts the deadline window the HUD
        // measures.
        this.createdAt = json.has("createdAt") ? json.get("createdAt").getAsLong() : Instant.now().toEpochMilli();
        // A JSON null is read as no deadline, the same as an absent key, matching both forms
        // toJson can leave in the file.
        this.deadline = json.has("deadline") && !json.get("deadline").isJsonNull()
                ? json.get("deadline").getAsLong() : null;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", name);
        json.addProperty("itemId", itemId);
        json.addProperty("targetCount", targetCount);
        json.addProperty("currentCount", currentCount);
        json.addProperty("hidden", hidden);
        json.addProperty("completed", completed);
        json.addProperty("createdAt", createdAt);
        // A null deadline is written as an explicit JSON null; the constructor treats that and an
        // absent key the same way.
        if (deadline != null) json.addProperty("deadline", deadline);
        else json.add("deadline", null);
        return json;
    }

    // Getters / Setters

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getItemId() { return itemId; }
    public void setItemId(String itemId) { this.itemId = itemId; }
    public int getTargetCount() { return targetCount; }
    /**
     * Does not re-clamp the current count, so a lowered target can leave currentCount above it
     * until the next setCurrentCount.
     */
    public void setTargetCount(int targetCount) { this.targetCount = targetCount; }
    public int getCurrentCount() { return currentCount; }
    /**
     * Capped at the current target, so the target must be set first when both change; with target
     * 10, passing 14 stores 10. Negative values are not raised here.
     */
    public void setCurrentCount(int currentCount) { this.currentCount = Math.min(currentCount, targetCount); }
    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
    public boolean isCompleted() { return completed; }
    public void setCompleted(boolean completed) { this.completed = completed; }
    public Long getDeadline() { return deadline; }
    public void setDeadline(Long deadline) { this.deadline = deadline; }
    public long getCreatedAt() { return createdAt; }

    /**
     * Uses pause-adjusted time, as the HUD's time label does: time spent disconnected pushes the
     * deadline back. A deadline equal to that time has not passed yet.
     */
    public boolean isDeadlinePassed() {
        // Example: with a deadline of 100000 and 5000 ms of pauses, this turns true only once the
        // clock reads above 105000.
        return deadline != null
            && Instant.now().toEpochMilli() - TasksManagerClient.taskManager.getTotalPauseTime() > deadline;
    }

    public boolean hasItem() {
        // A null or empty id both mean there is no item to count.
        return itemId != null && !itemId.isEmpty();
    }

    public Item getItem() {
        if (!hasItem()) return null;
        try {
            // tryParse gives null for a malformed id instead of throwing; an id that parses but
            // names no registered item becomes null through orElse.
            Identifier identifier = Identifier.tryParse(itemId);
            if (identifier == null) return null;
            return BuiltInRegistries.ITEM.getOptional(identifier).orElse(null);
        } catch (Exception e) {
            return null;
        }
    }
}
