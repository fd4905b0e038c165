/*
 * Draws the task panel in the top-left corner of the HUD for each task that is not hidden. It
 * makes three passes over the same visible list: one sizes the panel width from each line's text,
 * icon and deadline bar, one sums the row heights, and one draws the icon and text plus, for tasks
 * with a deadline, a countdown label and a remaining-time bar. Remaining time subtracts the
 * manager's pause total, so time spent disconnected does not count against a deadline. Status
 * marks and colours follow the task's completed and deadline-passed flags.
 */
package com.renledex;

import java.time.Instant;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;

public class TaskHudRenderer {

    /**
     * Serves both as the panel's offset from the screen corner and as its inner margin.
     */
    private static final int PADDING = 6;
    private static final int ROW_HEIGHT_SMALL = 18;  // Task without deadline progress bar
    private static final int ROW_HEIGHT_DEADLINE = 38; // Task with deadline progress bar
    private static final int ITEM_ICON_SIZE = 16;
    private static final int DEADLINE_BAR_WIDTH = 60;
    private static final int DEADLINE_BAR_HEIGHT = 3;

    public static void render(GuiGraphicsExtractor drawContext, Minecraft client) {
        // A fresh list each frame; nothing is drawn when there are no tasks or all are hidden.
        List<Task> visibleTasks = TasksManagerClient.taskManager.getVisibleTasks();
        if (visibleTasks.isEmpty()) return;

        Font textRenderer = client.font;
        int x = PADDING;
        int y = PADDING;

        // Calculate panel width
        Component titleText = Component.translatable("tasksmanager.hud.title");
        int titleWidth = textRenderer.width(titleText);
        int maxWidth = titleWidth;

        for (Task task : visibleTasks) {
            String line = formatTaskLine(task);
            // Space for the 16-pixel icon plus a 2-pixel gap, reserved whenever an id is set, even
            // one that does not resolve to an item.
            int itemIconWidth = task.hasItem() ? ITEM_ICON_SIZE + 2 : 0;
            int lineWidth = itemIconWidth + textRenderer.width(line);
            if (task.getDeadline() != null) {
                // A deadline row must fit the 60-pixel bar beside the icon plus 4 pixels; an item
                // task with 30 pixels of text takes max(18+30, 60+18+4) = 82.
                lineWidth = Math.max(lineWidth, DEADLINE_BAR_WIDTH + itemIconWidth + 4);
            }
            if (lineWidth > maxWidth) maxWidth = lineWidth;
        }

        int panelWidth = maxWidth + PADDING * 2;

        // Calculate total height
        int panelHeight = PADDING * 2 + 16; // title + padding
        for (Task task : visibleTasks) {
            boolean hasDeadline = task.getDeadline() != null;
            panelHeight += hasDeadline ? ROW_HEIGHT_DEADLINE : ROW_HEIGHT_SMALL;
        }

        // Draw background
        drawContext.fill(x, y, x + panelWidth, y + panelHeight, 0x80000000);

        // Draw title
        drawContext.text(textRenderer, titleText, x + PADDING, y + PADDING, 0xFFFFFFFF, false);
        // Moves the cursor to the first row, matching the height counted for the title.
        y += PADDING + 16;

        // Draw tasks
        for (Task task : visibleTasks) {
            boolean hasDeadline = task.getDeadline() != null;
            int rowHeight = hasDeadline ? ROW_HEIGHT_DEADLINE : ROW_HEIGHT_SMALL;

            // Item icon
            Item item = task.getItem();
            int iconX = x + PADDING;
            if (item != null) {
                // The icon sits 2 pixels below the row top, and the text 4 pixels below it.
                drawContext.item(item.getDefaultInstance(), iconX, y + 2);
            }

            // Task text line
            String line = formatTaskLine(task);
            // Text shifts right only when the item actually resolved, so rows without an icon
            // start at the panel margin.
            int textX = iconX + (item != null ? ITEM_ICON_SIZE + 2 : 0);
            int color = getTaskColor(task);
            drawContext.text(textRenderer, line, textX, y + 4, color, false);

            // Deadline progress bar
            if (hasDeadline) {
                // The time label goes 12 pixels above the bar, between the task text and the bar.
                int barY = y + 28; // below text

                long now = Instant.now().toEpochMilli();
                long pauseTime = TasksManagerClient.taskManager.getTotalPauseTime();
                // Same pause-adjusted clock as Task.isDeadlinePassed, so the bar, the label and
                // the overdue state move together.
                long effectiveNow = now - pauseTime;

                long deadline = task.getDeadline();
                long remaining = deadline - effectiveNow;

                // Calculate progress (1.0 = full time remaining, 0.0 = expired)
                float progress;
                if (task.isCompleted()) {
                    progress = 1.0f;
                } else {
                    // Total time from creation to deadline
                    long totalTime = deadline - getTaskCreationTime(task);
                    // The window starts at the raw creation time, while remaining uses the
                    // pause-adjusted clock. With creation at 0, deadline 60000, now 30000 and no
                    // pause, progress is 0.5; a 10000 ms pause raises it to 40000/60000, about
                    // 0.67. A deadline at or before creation leaves no window and an empty bar.
                    if (totalTime > 0) {
                        progress = (float) remaining / totalTime;
                        // Clamped because remaining can exceed the window after long pauses or go
                        // negative once the deadline is gone.
                        progress = Mth.clamp(progress, 0.0f, 1.0f);
                    } else {
                        progress = 0.0f;
                    }
                }

                // Background (dark)
                drawContext.fill(textX, barY, textX + DEADLINE_BAR_WIDTH, barY + DEADLINE_BAR_HEIGHT, 0x88000000);
                // Border
                drawBorder(drawContext, textX, barY, DEADLINE_BAR_WIDTH, DEADLINE_BAR_HEIGHT, 0xFF888888);
                // Filled portion
                int filledWidth = (int) (DEADLINE_BAR_WIDTH * progress);
                // Red only when the pause-adjusted deadline has passed and the task is still open.
                int barColor = task.isDeadlinePassed() && !task.isCompleted() ? 0xFFFF5555 : 0xFF55FF55;
                // The fill covers only the middle row of the 3-pixel bar, between the top and
                // bottom border lines. Its width truncates 60 × progress, so 0.5 gives 30 pixels
                // and anything below 1/60 gives none.
                drawContext.fill(textX + 1, barY + 1, textX + 1 + filledWidth, barY + DEADLINE_BAR_HEIGHT - 1, barColor);

                // Time label
                String timeStr;
                if (task.isCompleted()) {
                    timeStr = "✓";
                } else if (remaining <= 0) {
                    // An overdue task, or one exactly at its deadline, shows 0:00 instead of a
                    // negative time.
                    timeStr = "0:00";
                } else {
                    // 3725500 ms gives 3725 s, so 1 hour, 2 minutes and 5 seconds, shown as
                    // 1:02:05; 125000 ms, under an hour, shows 2:05.
                    long totalSecs = remaining / 1000;
                    long hours = totalSecs / 3600;
                    long mins = (totalSecs % 3600) / 60;
                    long secs = totalSecs % 60;
                    if (hours > 0) {
                        timeStr = String.format("%d:%02d:%02d", hours, mins, secs);
                    } else {
                        timeStr = String.format("%d:%02d", mins, secs);
                    }
                }
                drawContext.text(textRenderer, timeStr, textX, barY - 12, 0xFFAAAAAA, false);
            }

            y += rowHeight;
        }
    }

    /**
     * Completed beats overdue, and both replace the count with a mark before the name. Only open
     * item tasks show current/target, such as "Logs: 12/64".
     */
    private static String formatTaskLine(Task task) {
        String name = task.getName();
        if (task.isCompleted()) {
            return "[✓] " + name;
        }
        if (task.isDeadlinePassed()) {
            return "[✗] " + name;
        }
        if (task.hasItem()) {
            return name + ": " + task.getCurrentCount() + "/" + task.getTargetCount();
        }
        return name;
    }

    /**
     * Follows the same order as the line text: completed first, then overdue, otherwise the
     * default colour.
     */
    private static int getTaskColor(Task task) {
        if (task.isCompleted()) return 0xFF55FF55;
        if (task.isDeadlinePassed()) return 0xFFFF5555;
        return 0xFFFFFFFF;
    }

    /**
     * Returns the time the task was created, used as the start of the
     * deadline window.
     */
    private static long getTaskCreationTime(Task task) {
        return task.getCreatedAt();
    }

    /**
     * Outlines the rectangle with four 1-pixel fills (top, bottom, left, right), all inside the
     * given bounds.
     */
    private static void drawBorder(GuiGraphicsExtractor context, int x, int y, int width, int height, int color) {
        context.fill(x, y, x + width, y + 1, color);
        context.fill(x, y + height - 1, x + width, y + height, color);
        context.fill(x, y, x + 1, y + height, color);
        context.fill(x + width - 1, y, x + width, y + height, color);
    }
}
