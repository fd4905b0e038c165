/*
 * Exercises the mod end to end through Main, which loads it, then takes text commands (join,
 * leave, key, type, click, scroll, drag, give, take, wait, resize). Afterwards the tests read back
 * the task manager, the open screen, the chat lines or the texts drawn in the last frame. The
 * helpers all read shared state: the static TasksManagerClient.taskManager, the Minecraft instance
 * the game made, and the save file for each world or server under the game folder. Most tests join
 * a world first, because the task list and its file belong to the world or server joined.
 */
package com.renledex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.main.Main;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/**
 * The mod as the game runs it: the stand-in start loads it from fabric.mod.json, fires its events
 * and delivers keys and clicks, on a 640x360 GUI. Row 0 of the list has its checkbox at (115, 41)
 * and its D, T, H and X buttons at x 465, 485, 505 and 525, y 46.
 */
class TasksManagerTest {

    private static final String LOG = "minecraft:oak_log";

    @TempDir
    Path gameDir;
    private Main game;

    @BeforeEach
    void startGame() throws Exception {
        // JUnit gives each test its own TempDir, so one test's save files are not seen by another.
        game = new Main(gameDir.toFile());
    }

    private void run(String... commands) throws Exception {
        for (String command : commands) game.run(command);
    }

    private TaskManager manager() {
        // Read on every call rather than kept, since commands change what the manager holds.
        return TasksManagerClient.taskManager;
    }

    private Task task(int index) {
        // The index follows the manager's list order, which here is the order of addTask calls or
        // of the file.
        return manager().getTasks().get(index);
    }

    private Screen screen() {
        return Minecraft.getInstance().gui.screen();
    }

    private List<String> chat() {
        return Minecraft.getInstance().gui.hud.getChat().messages;
    }

    private List<String> frame() {
        // Only the strings of the last frame, in drawing order; positions are dropped.
        return game.frame().texts().stream().map(GuiGraphicsExtractor.Text::text).toList();
    }

    private Path file(String key) {
        // The key is the world's level name, or the server address with ':' made '_' (host:25565
        // gives host_25565).
        return gameDir.resolve("config/tasksmanager/tasks_" + key + ".json");
    }

    // Fills the Add Task form field by field, as a player clicks and types, then presses Create.
    private void submitForm(String name, String item, String count, String deadline) throws Exception {
        // Opens the form at (320, 334), then fills the name field at y 80, the item id at y 144,
        // the count at y 176 and the deadline at y 208, and presses Create at (220, 305). The
        // search field at y 112 is skipped. The three backspaces empty a prefilled count of up to
        // three characters.
        run("click 320 334", "click 300 80", "type " + name, "click 300 144", "type " + item,
                "click 300 176", "key backspace", "key backspace", "key backspace", "type " + count,
                "click 300 208", "type " + deadline, "click 220 305");
    }

    @Test
    void loadingRegistersKeyTickConnectionAndHud() {
        // Exactly one of each registration; a second would double every event the mod handles.
        assertEquals(1, KeyMappingHelper.MAPPINGS.size());
        assertEquals("tasksmanager.key.open_tasks", KeyMappingHelper.MAPPINGS.get(0).getName());
        // U is the default key.
        assertTrue(KeyMappingHelper.MAPPINGS.get(0).matches(new KeyEvent(GLFW.GLFW_KEY_U)));
        assertEquals(1, ClientTickEvents.END_CLIENT_TICK.listeners.size());
        assertEquals(1, ClientPlayConnectionEvents.JOIN.listeners.size());
        assertEquals(1, ClientPlayConnectionEvents.DISCONNECT.listeners.size());
        assertTrue(HudElementRegistry.ELEMENTS.containsKey(Identifier.fromNamespaceAndPath("tasksmanager", "hud")));
    }

    @Test
    void keyUOpensTheScreenOnlyWhenNoneIsOpen() throws Exception {
        run("join world W", "key u");
        Screen opened = screen();
        assertInstanceOf(TasksScreen.class, opened);
        assertTrue(frame().containsAll(List.of("No tasks yet", "Add Task")));

        // A press queued while a screen is open is dropped, not kept for after it closes.
        TasksManagerClient.openTasksKeyBinding.click();
        run("key u");
        // The same object, so neither the queued press nor the new U press replaced the open
        // screen.
        assertSame(opened, screen());
        run("key escape");
        assertNull(screen());
    }

    @Test
    void addTaskFormCreatesSeededTaskAndRefusesMistakes() throws Exception {
        run("join world W", "give " + LOG + " 5", "key u");
        // The deadline is 30 * 60_000 ms after Create is pressed, which lies between this time and
        // the later Instant.now() in the assert.
        long before = Instant.now().toEpochMilli();
        submitForm("Collect wood", LOG, "64", "30");

        Task task = task(0);
        assertEquals("Collect wood", task.getName());
        assertEquals(LOG, task.getItemId());
        assertEquals(64, task.getTargetCount());
        // The 5 logs given before the form existed count at creation: a new item task starts from
        // the carried total, not from 0.
        assertEquals(5, task.getCurrentCount());
        assertTrue(task.getDeadline() >= before + 30 * 60_000 && task.getDeadline() <= Instant.now().toEpochMilli() + 30 * 60_000);
        // Creating a task saves at once, before the screen closes.
        assertTrue(Files.readString(file("W")).contains("Collect wood"));

        // Each row holds the name, item id, count, deadline and expected chat line. oak_log fails
        // because only the full namespace:path id is accepted, while an empty item id is allowed;
        // 0 and x share one message.
        String[][] mistakes = {
                {"", "", "1", "", "Task name cannot be empty"},
                {"A", "oak_log", "1", "", "Unknown item ID"},
                {"A", "", "0", "", "Target count must be a positive number"},
                {"A", "", "x", "", "Target count must be a positive number"},
                {"A", "", "1", "soon", "Deadline must be a number of minutes"}};
        for (String[] mistake : mistakes) {
            submitForm(mistake[0], mistake[1], mistake[2], mistake[3]);
            assertEquals(mistake[4], chat().get(chat().size() - 1));
            assertEquals(1, manager().getTasks().size());
            // A refused submit leaves the form open, so Escape closes it and the next submitForm
            // click at (320, 334) reaches the list screen's Add Task button.
            run("key escape");
        }

        // A resize rebuilds the screen's widgets; the form then opens and works as before.
        run("click 320 334", "resize 800 400", "resize 640 360");
        submitForm("Resized", "", "1", "");
        // Index 1, since every refused submit added nothing.
        assertEquals("Resized", task(1).getName());
    }

    @Test
    void itemSearchListsMatchesAndFillsTheItemField() throws Exception {
        // _log matches ids, not display names, in registry order: oak_log, then birch_log.
        run("join world W", "key u", "click 320 334", "click 300 112", "type _log");
        assertEquals(List.of("Oak Log (minecraft:oak_log)", "Birch Log (minecraft:birch_log)"), results());

        // Four backspaces clear _log; the display name then matches without regard to case.
        run("key backspace", "key backspace", "key backspace", "key backspace", "type Iron Ingot");
        assertEquals(List.of("Iron Ingot (minecraft:iron_ingot)"), results());

        // The first result row at y 228 copies its id into the item field and empties the result
        // list.
        run("click 300 228");
        assertTrue(frame().contains("minecraft:iron_ingot"));
        assertEquals(List.of(), results());
        run("type  ");
        // A lone space trims to blank, which gives no results.
        assertEquals(List.of(), results());
    }

    private List<String> results() {
        // Result rows are told apart by the " (minecraft:" part of getDisplayText, so only that
        // namespace is seen here.
        return frame().stream().filter(text -> text.contains(" (minecraft:")).toList();
    }

    @Test
    void rowButtonsToggleHideRetargetSetDeadlineAndDelete() throws Exception {
        run("join world W", "key u");
        // Added straight to the manager while the screen is open; the list shows it without
        // reopening.
        manager().addTask("Wood", LOG, 64);

        run("click 115 41");
        assertTrue(task(0).isCompleted());
        // The checkbox undoes completion; then H hides the task.
        run("click 115 41", "click 505 46");
        assertFalse(task(0).isCompleted());
        assertTrue(task(0).isHidden());
        run("click 505 46");
        assertFalse(task(0).isHidden());

        // Target dialog: field at (300, 170), Update at (260, 197).
        run("click 485 46", "key backspace", "key backspace", "type 10", "click 260 197");
        // The dialog opened showing 64, so two backspaces emptied it before 10 was typed.
        assertEquals(10, task(0).getTargetCount());
        // Reopened, the field holds 10; typing x gives 10x, not a number, so Update keeps the
        // target.
        run("click 485 46", "type x", "click 260 197");
        assertEquals(10, task(0).getTargetCount());

        // Deadline dialog: Update at (250, 197). Reopened, it shows the whole minutes left.
        run("click 465 46", "type 5", "click 250 197");
        // The field starts empty without a deadline, so 5 means 5 minutes; the milliseconds since
        // Update put what is left between 4 and 5 minutes.
        long left = task(0).getDeadline() - Instant.now().toEpochMilli();
        assertTrue(left > 4 * 60_000 && left <= 5 * 60_000);
        // One backspace empties the single digit shown, and Update with an empty field clears the
        // deadline.
        run("click 465 46", "key backspace", "click 250 197");
        assertNull(task(0).getDeadline());

        run("click 525 46");
        // X deletes at once, with no confirmation.
        assertTrue(manager().getTasks().isEmpty());
    }

    @Test
    void scrollingMovesTheListWithinRangeAndClicksHitTheDrawnRow() throws Exception {
        run("join world W", "key u");
        for (int i = 0; i < 12; i++) manager().addTask("Task " + i, "", 1);

        // Scrolling down over the list stops four rows in, its furthest point with 12 rows, so
        // Task 4 is drawn first.
        run("scroll 300 100 -100");
        assertEquals("Task 4", firstRow());
        // The row is clicked where this frame drew it.
        GuiGraphicsExtractor.Text row = game.frame().texts().stream()
                .filter(text -> text.text().equals("Task 7")).findFirst().orElseThrow();
        // The text's top plus 7 lands on that row, at the checkbox's x.
        run("click 115 " + (row.y() + 7));
        assertTrue(task(7).isCompleted());

        // Dragging the scrollbar at x 535 to the top returns to row 0.
        run("drag 535 200 535 0");
        assertEquals("Task 0", firstRow());
        // Scrolling up past the top is held at row 0.
        run("scroll 300 100 5");
        assertEquals("Task 0", firstRow());
        // The thumb's left edge lies over row 0's delete button: it drags and deletes nothing.
        run("drag 533 46 533 300");
        assertEquals(12, manager().getTasks().size());
        // Dragging below the track is held at the furthest point, as the scroll of -100 was.
        assertEquals("Task 4", firstRow());
    }

    private String firstRow() {
        // Texts starting outside the list's scissor are not kept, so the first match is the
        // topmost visible row.
        return frame().stream().filter(text -> text.startsWith("Task ")).findFirst().orElseThrow();
    }

    @Test
    void escapeClosesTheTopOverlayFirstAndClosingSaves() throws Exception {
        run("join world W", "key u");
        manager().addTask("Wood", "", 1);

        run("click 465 46", "key escape");
        assertFalse(frame().contains("Set deadline (minutes, empty clears)"));
        run("click 485 46", "click 320 334", "key escape");
        assertFalse(frame().contains("Set new target"));
        assertTrue(frame().contains("Task name"));
        // The form was left after the target dialog closed; this Escape closes it, and the list
        // screen stays.
        run("key escape");
        assertFalse(frame().contains("Task name"));
        assertSame(TasksScreen.class, screen().getClass());

        // With the file deleted, its reappearance shows that closing the screen writes it afresh.
        Files.delete(file("W"));
        run("key escape");
        assertNull(screen());
        assertTrue(Files.readString(file("W")).contains("Wood"));
    }

    @Test
    void inventoryTrackingMovesOpenTasksWithinZeroAndTarget() throws Exception {
        run("join world W");
        manager().addTask("Wood", LOG, 10);
        run("give " + LOG + " 3");
        // Gains after the task was added raise its count: 0 + 3 = 3.
        assertEquals(3, task(0).getCurrentCount());

        // Gains while completed never reach the task, so the later loss takes it below zero.
        manager().toggleComplete(task(0).getId());
        run("give " + LOG + " 6");
        assertEquals(3, task(0).getCurrentCount());
        manager().toggleComplete(task(0).getId());
        run("take " + LOG + " 9");
        // Losing 9 gives 3 - 9 = -6, which is held at 0.
        assertEquals(0, task(0).getCurrentCount());

        run("give " + LOG + " 12");
        // Gaining 12 gives 0 + 12 = 12, held at the target 10, and reaching the target completes
        // the task.
        assertEquals(10, task(0).getCurrentCount());
        assertTrue(task(0).isCompleted());
    }

    @Test
    void eachWorldAndServerKeepsItsOwnFileAndPauseTime() throws Exception {
        run("join server host:25565");
        manager().addTask("On server", "", 1);
        // host:25565 is saved as host_25565.
        assertTrue(Files.exists(file("host_25565")));

        run("leave", "join world A", "give " + LOG + " 5");
        // World A starts empty although the server had a task.
        assertTrue(manager().getTasks().isEmpty());
        manager().addTask("Collect wood", LOG, 64);
        run("leave", "wait 0.05", "join world B");
        assertTrue(manager().getTasks().isEmpty());
        // The 0.05 s between leaving A and joining B is not charged to B.
        assertEquals(0, manager().getTotalPauseTime());
        run("leave");
        // B's file was written with its own empty list, without A's task.
        assertFalse(Files.readString(file("B")).contains("Collect wood"));

        // Back in A with the 5 logs carried all along: they are not counted again.
        run("join world A");
        assertEquals(5, task(0).getCurrentCount());
        // Returning to A by way of B adds no pause time.
        assertEquals(0, manager().getTotalPauseTime());
        run("leave", "wait 0.05", "join world A");
        // Leaving A and rejoining it directly after 0.05 s adds at least 50 ms.
        assertTrue(manager().getTotalPauseTime() >= 50);
    }

    @Test
    void hudListsVisibleTasksOnlyWithAPlayerAndNoScreen() throws Exception {
        Files.createDirectories(file("W").getParent());
        // A file holding only totalPauseTime loads with no tasks and one minute, 60000 ms, of
        // pause time.
        Files.writeString(file("W"), "{\"totalPauseTime\": 60000}");
        run("join world W");
        long now = Instant.now().toEpochMilli();
        manager().addTask("Wood", LOG, 10);
        manager().addTask("Done", "", 1);
        manager().toggleComplete(task(1).getId());
        manager().addTask("Late", "", 1);
        // Two minutes past, less the minute of pause, is still a minute overdue: marked [✗] with
        // 0:00.
        manager().updateDeadline(task(2).getId(), now - 2 * 60_000);
        manager().addTask("Hidden", "", 1);
        manager().toggleHidden(task(3).getId());
        manager().addTask("Soon", "", 1);
        // 10 minutes and 500 ms ahead plus the minute of pause shows 11:00; the 500 ms keeps it
        // from falling to 10:59 while the test runs.
        manager().updateDeadline(task(4).getId(), now + 10 * 60_000 + 500);
        manager().addTask("Paused", "", 1);
        // 30 s past plus the minute of pause is 30 s ahead, shown as 0:30.
        manager().updateDeadline(task(5).getId(), now - 30_000 + 500);

        // The minute of pause time is added back onto the time left, and a deadline it pushes
        // past now is not overdue.
        assertEquals(List.of("Tasks", "Wood: 0/10", "[✓] Done", "[✗] Late", "0:00", "Soon", "11:00", "Paused", "0:30"),
                frame());

        run("key u");
        // No HUD lines while a screen is open.
        assertFalse(frame().contains("Wood: 0/10"));
        run("key escape", "leave");
        // After leaving there is no player, and nothing is drawn.
        assertEquals(List.of(), frame());
    }

    @Test
    void resetTrackingSetsCountsToTheCarriedTotal() throws Exception {
        run("join world W");
        manager().addTask("Wood", LOG, 20);
        manager().toggleComplete(task(0).getId());
        run("give " + LOG + " 7");
        // The 7 logs came while the task was completed, so its count stayed 0.
        manager().toggleComplete(task(0).getId());

        manager().resetTracking();
        // The count becomes the 7 carried, and later gains add on: 7 + 1 = 8.
        assertEquals(7, task(0).getCurrentCount());
        run("give " + LOG + " 1");
        assertEquals(8, task(0).getCurrentCount());
    }

    @Test
    void loadKeepsTasksOnUnreadableFilesAndStopsAtABadEntry() throws Exception {
        run("join world W");
        manager().addTask("Wood", "", 1);
        // Empty, blank, an array and an object without tasks each leave the Wood task held before
        // in place.
        for (String content : new String[] {"", "  ", "[]", "{\"totalPauseTime\": 5}"}) {
            run("leave");
            Files.writeString(file("W"), content);
            run("join world W");
            assertEquals("Wood", task(0).getName());
        }

        run("leave");
        // Loading skips the 7 and keeps Second, then stops at Bad, which lacks targetCount, so
        // Last is never read.
        Files.writeString(file("W"), "{\"tasks\": [{\"name\": \"First\", \"targetCount\": 1}, 7,"
                + " {\"name\": \"Second\", \"targetCount\": 1}, {\"name\": \"Bad\"}, {\"name\": \"Last\", \"targetCount\": 1}]}");
        run("join world W");
        assertEquals(List.of("First", "Second"), manager().getTasks().stream().map(Task::getName).toList());
    }
}
