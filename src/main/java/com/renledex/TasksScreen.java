/*
 * Shows the tasks held by TasksManagerClient.taskManager as a scrollable list drawn by hand, and
 * edits them through three overlays. Each row has a completion checkbox, an optional item icon,
 * the name, item progress, a deadline bar and four square buttons. renderTaskList and
 * handleTaskListClick compute the same row and button geometry, so a click lands on whatever was
 * drawn under it. The shared scrollY drives drawing, wheel, drag and clicks. Each overlay adds its
 * widgets when opened and removes them when closed, and while any overlay is open the list ignores
 * wheel and clicks. Escape closes one layer at a time, and closing the screen saves the tasks.
 */
package com.renledex;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;

public class TasksScreen extends Screen {
    private Button addTaskButton;
    /**
     * A non-null overlay field means that overlay's widgets are registered on the screen. The
     * three fields are independent, so the add form can still be opened from the add button while
     * an edit dialog is open.
     */
    private AddTaskForm addTaskForm;
    private EditTargetDialog editTargetDialog;
    private EditDeadlineDialog editDeadlineDialog;
    /**
     * Pixel offset of the list content. The wheel, drag, delete and create paths clamp it to
     * 0..getMaxScroll(). It is a double so fractional wheel amounts add up, and it is cast to int
     * only when rows are placed.
     */
    private double scrollY = 0;
    /**
     * Set only when a primary press lands on the scrollbar thumb and cleared on primary release.
     * While it is set, mouseDragged turns the pointer's Y into scrollY.
     */
    private boolean draggingScrollbar = false;
    
    /**
     * Rows sit on a 36 px stride (ROW_HEIGHT + 4, leaving a 4 px gap). getMaxScroll,
     * renderTaskList, handleTaskListClick, mouseClicked and mouseDragged all repeat that stride,
     * so they must change together.
     */
    private static final int ROW_HEIGHT = 32;
    /**
     * Square row buttons are placed right to left from the delete button, each BUTTON_SIZE +
     * BUTTON_SPACING = 20 px left of the one before.
     */
    private static final int BUTTON_SIZE = 18;
    private static final int BUTTON_SPACING = 2;
    private static final int CHECKBOX_SIZE = 14;
    
    public TasksScreen() {
        super(Component.translatable("tasksmanager.screen.title"));
    }
    
    @Override
    protected void init() {
        super.init();
        // The game calls init() again on a resize, after clearing every widget, overlay fields
        // included, so open overlays are dropped with them.
        addTaskForm = null;
        editTargetDialog = null;
        editDeadlineDialog = null;
        
        int centerX = this.width / 2;
        
        // The button spans height-36 to height-16, below the list's bottom edge at height-44, so
        // it never covers a row.
        addTaskButton = Button.builder(Component.translatable("tasksmanager.screen.add_task"), btn -> {
            openAddTaskForm();
        }).bounds(centerX - 100, this.height - 36, 200, 20).build();
        
        this.addRenderableWidget(addTaskButton);
    }
    
    private int getListTop() {
        // The list starts below the title, which is drawn at y = 10.
        return 30;
    }
    
    private int getListBottom() {
        return this.height - 44;
    }
    
    private int getListWidth() {
        // The list width is capped at 440 and keeps at least 20 px of margin on each side. For
        // example, a 320-wide screen gives width 280, left 20 and right 300, and an 854-wide
        // screen gives width 440, left 207 and right 647.
        return Math.min(440, this.width - 40);
    }
    
    private int getListLeft() {
        return (this.width - getListWidth()) / 2;
    }
    
    private int getListRight() {
        return getListLeft() + getListWidth();
    }
    
    /**
     * Returns how far the content overflows the visible band, or 0 when it fits. For example, with
     * 10 tasks the content is 360 px. A screen 240 high shows 240 - 44 - 30 = 166 px, so the
     * result is 194.
     */
    private int getMaxScroll() {
        int rowCount = TasksManagerClient.taskManager.getTasks().size();
        int totalContent = rowCount * (ROW_HEIGHT + 4);
        int visibleHeight = getListBottom() - getListTop();
        return Math.max(0, totalContent - visibleHeight);
    }
    
    private void openAddTaskForm() {
        // The guard stops a second set of widgets from being registered over the first.
        if (addTaskForm != null) return;
        addTaskForm = new AddTaskForm();
        // These widgets are added after the add button, so they are drawn and hit-tested alongside
        // it rather than replacing it.
        this.addRenderableWidget(addTaskForm.nameField);
        this.addRenderableWidget(addTaskForm.searchField);
        this.addRenderableWidget(addTaskForm.itemIdField);
        this.addRenderableWidget(addTaskForm.targetCountField);
        this.addRenderableWidget(addTaskForm.deadlineField);
        this.addRenderableWidget(addTaskForm.createButton);
        this.addRenderableWidget(addTaskForm.cancelButton);
        addTaskForm.nameField.setFocused(true);
    }
    
    /**
     * The widgets removed here must match those openAddTaskForm added. A widget left out would
     * stay live on the screen after the form reference is cleared.
     */
    private void closeAddTaskForm() {
        if (addTaskForm != null) {
            this.removeWidget(addTaskForm.nameField);
            this.removeWidget(addTaskForm.searchField);
            this.removeWidget(addTaskForm.itemIdField);
            this.removeWidget(addTaskForm.targetCountField);
            this.removeWidget(addTaskForm.deadlineField);
            this.removeWidget(addTaskForm.createButton);
            this.removeWidget(addTaskForm.cancelButton);
            addTaskForm = null;
        }
    }
    
    /**
     * The dialog keeps the Task it was opened for, and its update button later acts on that task's
     * id.
     */
    private void openEditTargetDialog(Task task) {
        if (editTargetDialog != null) return;
        editTargetDialog = new EditTargetDialog(task);
        this.addRenderableWidget(editTargetDialog.field);
        this.addRenderableWidget(editTargetDialog.updateButton);
        this.addRenderableWidget(editTargetDialog.cancelButton);
        editTargetDialog.field.setFocused(true);
    }
    
    private void closeEditTargetDialog() {
        if (editTargetDialog != null) {
            this.removeWidget(editTargetDialog.field);
            this.removeWidget(editTargetDialog.updateButton);
            this.removeWidget(editTargetDialog.cancelButton);
            editTargetDialog = null;
        }
    }
    
    private void openEditDeadlineDialog(Task task) {
        if (editDeadlineDialog != null) return;
        editDeadlineDialog = new EditDeadlineDialog(task);
        this.addRenderableWidget(editDeadlineDialog.field);
        this.addRenderableWidget(editDeadlineDialog.updateButton);
        this.addRenderableWidget(editDeadlineDialog.cancelButton);
        editDeadlineDialog.field.setFocused(true);
    }
    
    private void closeEditDeadlineDialog() {
        if (editDeadlineDialog != null) {
            this.removeWidget(editDeadlineDialog.field);
            this.removeWidget(editDeadlineDialog.updateButton);
            this.removeWidget(editDeadlineDialog.cancelButton);
            editDeadlineDialog = null;
        }
    }
    
    /**
     * The title is drawn first, then the list or the empty message, then the overlay frames, and
     * super last, so the widgets, including the overlays' edit boxes and buttons, appear above the
     * hand-drawn shapes.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        context.centeredText(this.font, this.title, this.width / 2, 10, 0xFFFFFFFF);
        
        List<Task> tasks = TasksManagerClient.taskManager.getTasks();
        
        // The overlays draw only a border and labels with no background, so the list shows through
        // behind them. The empty message is suppressed while the add form is open so it does not
        // print inside the form.
        if (tasks.isEmpty() && addTaskForm == null) {
            context.centeredText(this.font, Component.translatable("tasksmanager.screen.no_tasks"), this.width / 2, 
                this.height / 2 - 20, 0xFFAAAAAA);
        } else {
            renderTaskList(context, mouseX, mouseY, delta);
        }
        
        if (addTaskForm != null) {
            renderAddTaskForm(context);
        }
        
        if (editTargetDialog != null) {
            renderEditTargetDialog(context);
        }
        
        if (editDeadlineDialog != null) {
            renderEditDeadlineDialog(context);
        }
        
        super.extractRenderState(context, mouseX, mouseY, delta);
    }
    
    private void renderTaskList(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        List<Task> tasks = TasksManagerClient.taskManager.getTasks();
        
        int listLeft = getListLeft();
        int listTop = getListTop();
        int listRight = getListRight();
        int listBottom = getListBottom();
        
        context.fill(listLeft, listTop, listRight, listBottom, 0x44000000);
        
        // The scissor clips rows that are partly scrolled past the top or bottom edge, so they are
        // cut off instead of spilling over the title or the add button.
        context.enableScissor(listLeft, listTop, listRight, listBottom);
        
        // For example, with scrollY 50 the first row starts at y = 30 - 50 = -20, and the scissor
        // hides its upper part.
        int offsetY = listTop - (int)scrollY;
        
        for (int i = 0; i < tasks.size(); i++) {
            Task task = tasks.get(i);
            int rowY = offsetY + i * (ROW_HEIGHT + 4);
            
            // Only rows entirely outside the band are skipped. Partly visible rows are drawn and
            // then clipped.
            if (rowY + ROW_HEIGHT < listTop || rowY > listBottom) continue;
            
            // Hidden tasks get a fainter row background, and their name gets the "[H] " prefix
            // below.
            int rowColor = task.isHidden() ? 0x33000000 : 0x55000000;
            context.fill(listLeft + 2, rowY, listRight - 2, rowY + ROW_HEIGHT, rowColor);
            
            int boxX = listLeft + 8;
            int boxY = rowY + 4;
            int boxColor = task.isCompleted() ? 0xFF55FF55 : 0x88888888;
            context.fill(boxX, boxY, boxX + CHECKBOX_SIZE, boxY + CHECKBOX_SIZE, boxColor);
            drawBorder(context, boxX, boxY, CHECKBOX_SIZE, CHECKBOX_SIZE, 0xFFFFFFFF);
            if (task.isCompleted()) {
                // The mark is centred at boxX + 7, half of the 14 px checkbox.
                context.centeredText(this.font, "✓", boxX + 7, boxY + 2, 0xFF000000);
            }
            
            int textX = boxX + CHECKBOX_SIZE + 4;
            
            String name = task.getName();
            if (task.isHidden()) name = "[H] " + name;
            
            Item item = task.getItem();
            if (item != null) {
                context.item(item.getDefaultInstance(), textX, boxY);
                // A 16 px item icon plus 4 px of spacing pushes the name and progress text 20 px
                // to the right.
                textX += 20;
            }
            
            context.text(this.font, name, textX, boxY, 0xFFFFFFFF, true);
            
            // A completed task shows a green tick, even if its deadline has passed. Otherwise a
            // passed deadline shows a red cross, and otherwise the count is grey.
            if (task.hasItem()) {
                if (task.isCompleted()) {
                    String progress = "✓ " + task.getCurrentCount() + "/" + task.getTargetCount();
                    context.text(this.font, progress, textX, boxY + 12, 0xFF55FF55, true);
                } else if (task.isDeadlinePassed()) {
                    String progress = "✗ " + task.getCurrentCount() + "/" + task.getTargetCount();
                    context.text(this.font, progress, textX, boxY + 12, 0xFFFF5555, true);
                } else {
                    String progress = task.getCurrentCount() + "/" + task.getTargetCount();
                    context.text(this.font, progress, textX, boxY + 12, 0xFFAAAAAA, true);
                }
            }
            
            if (task.getDeadline() != null) {
                int deadlineY = boxY + 22;
                int deadlineBarWidth = 100;
                int deadlineBarHeight = 6;
                long now = Instant.now().toEpochMilli();
                // The bar shows the share of time left between creation and the deadline. For
                // example, with a task created at 0, a deadline at 600000 ms, now at 150000 and no
                // pause, timeLeft is 450000. That gives a percent of 0.75 and a fill of 75 px. A
                // non-positive span draws an empty bar.
                long totalTime = task.getDeadline() - getTaskCreationTime(task);
                // Time spent disconnected is added back, as on the HUD.
                long timeLeft = task.getDeadline() - (now - TasksManagerClient.taskManager.getTotalPauseTime());
                float percent = totalTime > 0 ? Mth.clamp((float)timeLeft / totalTime, 0f, 1f) : 0f;
                
                context.fill(textX, deadlineY, textX + deadlineBarWidth, deadlineY + deadlineBarHeight, 0x88000000);
                drawBorder(context, textX, deadlineY, deadlineBarWidth, deadlineBarHeight, 0xFF888888);
                int fillWidth = (int)(deadlineBarWidth * percent);
                // The fill colour follows isDeadlinePassed(), so a bar that has run out turns red.
                int timeColor = task.isDeadlinePassed() ? 0xFFFF5555 : 0xFF55FF55;
                context.fill(textX + 1, deadlineY + 1, textX + 1 + fillWidth, deadlineY + deadlineBarHeight - 1, timeColor);
            }
            
            // A top offset of 7 centres the 18 px buttons in the 32 px row (7 + 18 + 7).
            int btnY = rowY + 7;
            // On a list with right edge 647, the buttons span delete 623..641, hide 603..621,
            // target ("T") 583..601 and deadline ("D") 563..581.
            int deleteX = listRight - BUTTON_SIZE - 6;
            context.fill(deleteX, btnY, deleteX + BUTTON_SIZE, btnY + BUTTON_SIZE, 0x88CC3333);
            drawBorder(context, deleteX, btnY, BUTTON_SIZE, BUTTON_SIZE, 0xFFFFFFFF);
            context.centeredText(this.font, "X", deleteX + 9, btnY + 5, 0xFFFFFFFF);
            
            int hideX = deleteX - BUTTON_SIZE - BUTTON_SPACING;
            int hideColor = task.isHidden() ? 0x883333CC : 0x88CC3333;
            context.fill(hideX, btnY, hideX + BUTTON_SIZE, btnY + BUTTON_SIZE, hideColor);
            drawBorder(context, hideX, btnY, BUTTON_SIZE, BUTTON_SIZE, 0xFFFFFFFF);
            // The label shows the action the button would take: "S" while the task is hidden, "H"
            // while it is shown.
            context.centeredText(this.font, task.isHidden() ? "S" : "H", hideX + 9, btnY + 5, 0xFFFFFFFF);
            
            int editX = hideX - BUTTON_SIZE - BUTTON_SPACING;
            context.fill(editX, btnY, editX + BUTTON_SIZE, btnY + BUTTON_SIZE, 0x883333CC);
            drawBorder(context, editX, btnY, BUTTON_SIZE, BUTTON_SIZE, 0xFFFFFFFF);
            context.centeredText(this.font, "T", editX + 9, btnY + 5, 0xFFFFFFFF);
            
            int deadlineBtnX = editX - BUTTON_SIZE - BUTTON_SPACING;
            context.fill(deadlineBtnX, btnY, deadlineBtnX + BUTTON_SIZE, btnY + BUTTON_SIZE, 0x8833CC33);
            drawBorder(context, deadlineBtnX, btnY, BUTTON_SIZE, BUTTON_SIZE, 0xFFFFFFFF);
            context.centeredText(this.font, "D", deadlineBtnX + 9, btnY + 5, 0xFFFFFFFF);
        }
        
        context.disableScissor();
        
        // The scrollbar is drawn only when the content overflows, which also keeps totalHeight
        // above zero for the division below.
        if (getMaxScroll() > 0) {
            int scrollbarWidth = 6;
            int scrollbarX = listRight - scrollbarWidth - 2;
            int visibleHeight = listBottom - listTop;
            int totalHeight = tasks.size() * (ROW_HEIGHT + 4);
            // The thumb is proportional to the visible share, with a minimum of 20 px. For
            // example, visible 166 and total 360 give 27556 / 360 = 76 px.
            int thumbHeight = Math.max(20, (visibleHeight * visibleHeight) / totalHeight);
            // The thumb travels through visible - thumb pixels. With max scroll 194 and scrollY
            // 97, it sits 0.5 × 90 = 45 px below listTop.
            int thumbY = listTop + (int)((scrollY / getMaxScroll()) * (visibleHeight - thumbHeight));
            
            context.fill(scrollbarX, listTop, scrollbarX + scrollbarWidth, listBottom, 0x33000000);
            context.fill(scrollbarX, thumbY, scrollbarX + scrollbarWidth, thumbY + thumbHeight, 0x88FFFFFF);
        }
    }
    
    private long getTaskCreationTime(Task task) {
        return task.getCreatedAt();
    }
    
    /**
     * This repeats renderTaskList's geometry exactly, so any change to row or button placement
     * there must be made here too. It returns true only when a row control handled the click.
     */
    private boolean handleTaskListClick(double mouseX, double mouseY) {
        List<Task> tasks = TasksManagerClient.taskManager.getTasks();
        
        int listLeft = getListLeft();
        int listTop = getListTop();
        int listRight = getListRight();
        int listBottom = getListBottom();
        
        // Clicks outside the list fall through, so the widgets still see them.
        if (mouseX < listLeft || mouseX > listRight || mouseY < listTop || mouseY > listBottom) {
            return false;
        }
        
        int offsetY = listTop - (int)scrollY;
        
        for (int i = 0; i < tasks.size(); i++) {
            int rowY = offsetY + i * (ROW_HEIGHT + 4);
            
            // The same culling as drawing, so rows scrolled fully out of view can't be clicked
            // through the clipped area.
            if (rowY + ROW_HEIGHT < listTop || rowY > listBottom) continue;
            
            int checkboxX = listLeft + 8;
            int checkboxY = rowY + 4;
            if (mouseX >= checkboxX && mouseX <= checkboxX + CHECKBOX_SIZE &&
                mouseY >= checkboxY && mouseY <= checkboxY + CHECKBOX_SIZE) {
                TasksManagerClient.taskManager.toggleComplete(tasks.get(i).getId());
                return true;
            }
            
            int btnY = rowY + 7;
            // A click in the row's text area, outside the button band, matches nothing in this
            // row, and the loop moves on to the next row.
            if (mouseY < btnY || mouseY > btnY + BUTTON_SIZE) continue;
            
            int deleteX = listRight - BUTTON_SIZE - 6;
            if (mouseX >= deleteX && mouseX <= deleteX + BUTTON_SIZE) {
                TasksManagerClient.taskManager.removeTask(tasks.get(i).getId());
                // Deleting shrinks the content, so scrollY is pulled back in range. For example,
                // if max scroll was 194 and scrollY sat there, one fewer row lowers the max to 158
                // and scrollY follows.
                scrollY = Mth.clamp(scrollY, 0, getMaxScroll());
                return true;
            }
            
            int hideX = deleteX - BUTTON_SIZE - BUTTON_SPACING;
            if (mouseX >= hideX && mouseX <= hideX + BUTTON_SIZE) {
                TasksManagerClient.taskManager.toggleHidden(tasks.get(i).getId());
                return true;
            }
            
            int editX = hideX - BUTTON_SIZE - BUTTON_SPACING;
            if (mouseX >= editX && mouseX <= editX + BUTTON_SIZE) {
                openEditTargetDialog(tasks.get(i));
                return true;
            }
            
            int deadlineBtnX = editX - BUTTON_SIZE - BUTTON_SPACING;
            if (mouseX >= deadlineBtnX && mouseX <= deadlineBtnX + BUTTON_SIZE) {
                openEditDeadlineDialog(tasks.get(i));
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Labels are spaced 32 px apart (24, 56, 88, 120, 152), and each field sits 12 px below its
     * label, at the offsets AddTaskForm's constructor uses. The 300 × 290 frame and its offsets
     * must match that constructor and handleSearchResultClick.
     */
    private void renderAddTaskForm(GuiGraphicsExtractor context) {
        int formWidth = 300;
        int formHeight = 290;
        int formX = (this.width - formWidth) / 2;
        int formY = (this.height - formHeight) / 2;
        
        drawBorder(context, formX, formY, formWidth, formHeight, 0xFFFFFFFF);
        context.text(this.font, Component.translatable("tasksmanager.screen.add_task"), formX + 10, formY + 8, 0xFFFFFFFF, true);
        context.text(this.font, Component.translatable("tasksmanager.screen.task_name"), formX + 10, formY + 24, 0xFFCCCCCC, true);
        context.text(this.font, Component.literal("Search item (name or ID):"), formX + 10, formY + 56, 0xFFCCCCCC, true);
        context.text(this.font, Component.translatable("tasksmanager.screen.item_id"), formX + 10, formY + 88, 0xFFCCCCCC, true);
        context.text(this.font, Component.translatable("tasksmanager.screen.target_count"), formX + 10, formY + 120, 0xFFCCCCCC, true);
        context.text(this.font, Component.translatable("tasksmanager.screen.deadline"), formX + 10, formY + 152, 0xFFCCCCCC, true);
        
        if (addTaskForm != null && !addTaskForm.searchResults.isEmpty()) {
            renderSearchResults(context, formX, formY, formWidth, formHeight);
        }
    }
    
    /**
     * The results box starts at formY + 188, just below the deadline field, which ends at formY +
     * 182. It is 290 - 226 = 64 px tall, which holds four 16 px lines and ends before the buttons
     * at formY + 260.
     */
    private void renderSearchResults(GuiGraphicsExtractor context, int formX, int formY, int formWidth, int formHeight) {
        int resultsX = formX + 10;
        int resultsY = formY + 188;
        int resultsWidth = formWidth - 20;
        int resultsHeight = formHeight - 226;
        
        if (resultsHeight <= 0) return;
        
        context.fill(resultsX, resultsY, resultsX + resultsWidth, resultsY + resultsHeight, 0xCC000000);
        drawBorder(context, resultsX, resultsY, resultsWidth, resultsHeight, 0xFF888888);
        
        context.enableScissor(resultsX, resultsY, resultsX + resultsWidth, resultsY + resultsHeight);
        
        int lineHeight = 16;
        // searchScrollY moves the lines up inside the box, and the scissor hides lines that fall
        // outside it.
        int offsetY = resultsY - addTaskForm.searchScrollY;
        
        for (int i = 0; i < addTaskForm.searchResults.size(); i++) {
            ItemSearchHelper.ItemSearchResult result = addTaskForm.searchResults.get(i);
            int lineY = offsetY + i * lineHeight;
            
            if (lineY + lineHeight < resultsY || lineY > resultsY + resultsHeight) continue;
            
            String displayText = result.getDisplayText();
            context.text(this.font, displayText, resultsX + 4, lineY + 3, 0xFFFFFFFF, true);
        }
        
        context.disableScissor();
    }
    
    private void renderEditTargetDialog(GuiGraphicsExtractor context) {
        int dialogWidth = 200;
        int dialogHeight = 70;
        int dialogX = (this.width - dialogWidth) / 2;
        int dialogY = (this.height - dialogHeight) / 2;
        
        drawBorder(context, dialogX, dialogY, dialogWidth, dialogHeight, 0xFFFFFFFF);
        context.text(this.font, Component.translatable("tasksmanager.screen.set_new_target"), dialogX + 10, dialogY + 6, 0xFFFFFFFF, true);
    }
    
    private void renderEditDeadlineDialog(GuiGraphicsExtractor context) {
        int dialogWidth = 220;
        int dialogHeight = 70;
        int dialogX = (this.width - dialogWidth) / 2;
        int dialogY = (this.height - dialogHeight) / 2;
        
        drawBorder(context, dialogX, dialogY, dialogWidth, dialogHeight, 0xFFFFFFFF);
        context.text(this.font, Component.translatable("tasksmanager.screen.set_deadline"), dialogX + 10, dialogY + 6, 0xFFFFFFFF, true);
    }
    
    private void drawBorder(GuiGraphicsExtractor context, int x, int y, int width, int height, int color) {
        context.fill(x, y, x + width, y + 1, color);
        context.fill(x, y + height - 1, x + width, y + height, color);
        context.fill(x, y, x + 1, y + height, color);
        context.fill(x + width - 1, y, x + width, y + height, color);
    }
    
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // The list scrolls only when the pointer is inside it and no overlay is open. With only an
        // edit dialog open, the event goes to super.
        if (addTaskForm == null && editTargetDialog == null && editDeadlineDialog == null) {
            int listLeft = getListLeft();
            int listTop = getListTop();
            int listRight = getListRight();
            int listBottom = getListBottom();
            
            if (mouseX >= listLeft && mouseX <= listRight && mouseY >= listTop && mouseY <= listBottom) {
                // Moves 15 px per wheel step. A positive vertical amount scrolls up, and the clamp
                // keeps the value within 0..maxScroll. The list ignores the wheel while any overlay
                // is open.
                scrollY = Mth.clamp(scrollY - verticalAmount * 15, 0, getMaxScroll());
                return true;
            }
        } else if (addTaskForm != null) {
            // Search results move one 16 px line a wheel step, until the last shows in the 64 px box.
            int maxSearchScroll = Math.max(0, addTaskForm.searchResults.size() * 16 - 64);
            // For example, 10 results give a cap of 160 - 64 = 96, so six wheel-down steps reach
            // the end. The wheel is taken anywhere on screen while the form is open, not only over
            // the results box.
            addTaskForm.searchScrollY = Math.max(0, Math.min(maxSearchScroll, addTaskForm.searchScrollY - (int)(verticalAmount * 16)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }
    
    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Rows, the scrollbar and search results answer the primary button alone, as widgets do.
        if (click.button() != 0) return super.mouseClicked(click, doubled);
        // List clicks, the thumb and row buttons, are handled only with no overlay open. With an
        // edit dialog open, every primary click goes to the widgets through super.
        if (addTaskForm == null && editTargetDialog == null && editDeadlineDialog == null) {
            double mouseX = click.x();
            double mouseY = click.y();
            
            int listLeft = getListLeft();
            int listTop = getListTop();
            int listRight = getListRight();
            int listBottom = getListBottom();
            
            // The thumb hit test recomputes the thumb exactly as renderTaskList draws it.
            if (getMaxScroll() > 0) {
                int scrollbarWidth = 6;
                int scrollbarX = listRight - scrollbarWidth - 2;
                int visibleHeight = listBottom - listTop;
                List<Task> tasks = TasksManagerClient.taskManager.getTasks();
                int totalHeight = tasks.size() * (ROW_HEIGHT + 4);
                int thumbHeight = Math.max(20, (visibleHeight * visibleHeight) / totalHeight);
                int thumbY = listTop + (int)((scrollY / getMaxScroll()) * (visibleHeight - thumbHeight));
                
                if (mouseX >= scrollbarX && mouseX <= scrollbarX + scrollbarWidth &&
                    mouseY >= thumbY && mouseY <= thumbY + thumbHeight) {
                    draggingScrollbar = true;
                    return true;
                }
            }
            
            // The thumb is drawn over the right edge of the delete buttons, so it is tested first.
            if (handleTaskListClick(mouseX, mouseY)) {
                return true;
            }
        } else if (addTaskForm != null) {
            // With the add form open, a click on a search result is taken first, and anything else
            // falls through to the form's widgets.
            if (handleSearchResultClick(click.x(), click.y())) {
                return true;
            }
        }
        
        return super.mouseClicked(click, doubled);
    }
    
    /**
     * The form and results-box geometry repeats renderAddTaskForm and renderSearchResults, so a
     * change to the layout there must be made here too.
     */
    private boolean handleSearchResultClick(double mouseX, double mouseY) {
        if (addTaskForm == null || addTaskForm.searchResults.isEmpty()) return false;
        
        int formWidth = 300;
        int formHeight = 290;
        int formX = (this.width - formWidth) / 2;
        int formY = (this.height - formHeight) / 2;
        
        int resultsX = formX + 10;
        int resultsY = formY + 188;
        int resultsWidth = formWidth - 20;
        int resultsHeight = formHeight - 226;
        
        // The box bounds also stop lines scrolled out of view above or below from being picked.
        if (mouseX < resultsX || mouseX > resultsX + resultsWidth || 
            mouseY < resultsY || mouseY > resultsY + resultsHeight) {
            return false;
        }
        
        int lineHeight = 16;
        int offsetY = resultsY - addTaskForm.searchScrollY;
        
        for (int i = 0; i < addTaskForm.searchResults.size(); i++) {
            int lineY = offsetY + i * lineHeight;
            // The line under the pointer is found by scanning each 16 px slot, which starts at
            // resultsY minus the scroll offset.
            if (mouseY >= lineY && mouseY < lineY + lineHeight) {
                ItemSearchHelper.ItemSearchResult result = addTaskForm.searchResults.get(i);
                // Picking a result writes its id into the item field, then empties the result list
                // before clearing the search text.
                addTaskForm.itemIdField.setValue(result.getId());
                addTaskForm.searchResults.clear();
                addTaskForm.searchField.setValue("");
                return true;
            }
        }
        
        return false;
    }
    
    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        if (draggingScrollbar) {
            int listTop = getListTop();
            int listBottom = getListBottom();
            int visibleHeight = listBottom - listTop;
            List<Task> tasks = TasksManagerClient.taskManager.getTasks();
            int totalHeight = tasks.size() * (ROW_HEIGHT + 4);
            int thumbHeight = Math.max(20, (visibleHeight * visibleHeight) / totalHeight);
            
            // The pointer is mapped so the thumb's centre follows it. For example, with visible
            // 166 and thumb 76, a pointer at listTop + 38 gives ratio 0 and scrollY 0. A pointer
            // 45 px lower gives ratio 0.5 and scrollY 97.
            double dragYRatio = (click.y() - listTop - thumbHeight / 2.0) / (visibleHeight - thumbHeight);
            scrollY = Mth.clamp(dragYRatio * getMaxScroll(), 0, getMaxScroll());
            return true;
        }
        return super.mouseDragged(click, offsetX, offsetY);
    }
    
    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Only the primary button can start a drag, so only its release ends one. Every release
        // still reaches super so the widgets see it.
        if (click.button() == 0) {
            draggingScrollbar = false;
        }
        return super.mouseReleased(click);
    }
    
    @Override
    public boolean keyPressed(KeyEvent input) {
        // Each Escape press closes one layer, in the order deadline dialog, target dialog, add
        // form, then the screen itself. The key is consumed in every case.
        if (input.isEscape()) {
            if (editDeadlineDialog != null) {
                closeEditDeadlineDialog();
                return true;
            }
            if (editTargetDialog != null) {
                closeEditTargetDialog();
                return true;
            }
            if (addTaskForm != null) {
                closeAddTaskForm();
                return true;
            }
            this.onClose();
            return true;
        }
        // Other keys pass to super, so a focused edit box receives typing.
        return super.keyPressed(input);
    }
    
    @Override
    public void onClose() {
        // Every close path, including Escape with no overlay open, saves the tasks before the
        // screen is left.
        TasksManagerClient.taskManager.save();
        super.onClose();
    }
    
    /**
     * The form's widgets are placed from the screen size at construction time. A resize re-runs
     * init, which drops the form.
     */
    private class AddTaskForm {
        private EditBox nameField;
        private EditBox itemIdField;
        private EditBox targetCountField;
        private EditBox deadlineField;
        private EditBox searchField;
        private Button createButton;
        private Button cancelButton;
        /**
         * The search field's responder replaces this list on each edit and resets searchScrollY to
         * 0.
         */
        private List<ItemSearchHelper.ItemSearchResult> searchResults = new ArrayList<>();
        private int searchScrollY = 0;
        
        public AddTaskForm() {
            int formWidth = 300;
            int formHeight = 290;
            int formX = (TasksScreen.this.width - formWidth) / 2;
            int formY = (TasksScreen.this.height - formHeight) / 2;
            
            int fieldWidth = formWidth - 20;
            
            nameField = new EditBox(TasksScreen.this.font, formX + 10, formY + 36, fieldWidth, 18, 
                Component.translatable("tasksmanager.screen.task_name"));
            nameField.setMaxLength(64);
            
            searchField = new EditBox(TasksScreen.this.font, formX + 10, formY + 68, fieldWidth - 24, 18,
                Component.literal("Search item..."));
            searchField.setMaxLength(64);
            // Each change to the search text runs a new search, and the results box starts again
            // from the first line.
            searchField.setResponder(text -> {
                searchResults = ItemSearchHelper.search(text);
                searchScrollY = 0;
            });
            
            itemIdField = new EditBox(TasksScreen.this.font, formX + 10, formY + 100, fieldWidth, 18,
                Component.translatable("tasksmanager.screen.item_id"));
            itemIdField.setMaxLength(128);
            
            targetCountField = new EditBox(TasksScreen.this.font, formX + 10, formY + 132, fieldWidth, 18,
                Component.translatable("tasksmanager.screen.target_count"));
            targetCountField.setValue("100");
            // At ten characters, a number above Integer.MAX_VALUE still fits the field. parseInt
            // then throws, and createTask reports an invalid count.
            targetCountField.setMaxLength(10);
            
            deadlineField = new EditBox(TasksScreen.this.font, formX + 10, formY + 164, fieldWidth, 18,
                Component.translatable("tasksmanager.screen.deadline"));
            // The value is read as a whole number of minutes from the moment Create is pressed. A
            // negative number parses and gives a deadline that has already passed.
            deadlineField.setMaxLength(20);
            
            int buttonWidth = 100;
            int buttonY = formY + formHeight - 30;
            
            createButton = Button.builder(Component.translatable("tasksmanager.screen.create"), btn -> {
                createTask();
            }).bounds(formX + 10, buttonY, buttonWidth - 5, 20).build();
            
            cancelButton = Button.builder(Component.translatable("tasksmanager.screen.cancel"), btn -> {
                closeAddTaskForm();
            }).bounds(formX + formWidth - buttonWidth - 5, buttonY, buttonWidth - 5, 20).build();
        }
        
        /**
         * The checks run in order: name, item, count, deadline. Each failure posts a chat message
         * and returns with the form still open and nothing added. An empty item id is accepted and
         * creates a task without an item.
         */
        private void createTask() {
            String name = nameField.getValue().trim();
            String itemId = itemIdField.getValue().trim();
            String countStr = targetCountField.getValue().trim();
            String deadlineStr = deadlineField.getValue().trim();
            
            if (name.isEmpty()) {
                Minecraft.getInstance().gui.hud.getChat().addClientSystemMessage(
                    Component.translatable("tasksmanager.screen.empty_name"));
                return;
            }
            
            if (!itemId.isEmpty()) {
                ItemSearchHelper.ItemSearchResult result = ItemSearchHelper.findById(itemId);
                if (result == null) {
                    Minecraft.getInstance().gui.hud.getChat().addClientSystemMessage(
                        Component.translatable("tasksmanager.screen.invalid_item"));
                    return;
                }
            }
            
            int targetCount = 1;
            try {
                targetCount = Integer.parseInt(countStr);
                if (targetCount <= 0) {
                    Minecraft.getInstance().gui.hud.getChat().addClientSystemMessage(
                        Component.translatable("tasksmanager.screen.invalid_count"));
                    return;
                }
            } catch (NumberFormatException e) {
                Minecraft.getInstance().gui.hud.getChat().addClientSystemMessage(
                    Component.translatable("tasksmanager.screen.invalid_count"));
                return;
            }
            
            // The deadline is computed before addTask, so bad minutes text aborts before any task
            // exists.
            Long deadline = null;
            if (!deadlineStr.isEmpty()) {
                try {
                    deadline = Instant.now().plusSeconds(Long.parseLong(deadlineStr) * 60).toEpochMilli();
                } catch (NumberFormatException e) {
                    Minecraft.getInstance().gui.hud.getChat().addClientSystemMessage(
                        Component.translatable("tasksmanager.screen.invalid_deadline"));
                    return;
                }
            }
            
            TasksManagerClient.taskManager.addTask(name, itemId, targetCount);
            
            if (deadline != null) {
                // The new task is taken as the last entry of the list, right after addTask, and
                // receives the deadline by id.
                List<Task> tasks = TasksManagerClient.taskManager.getTasks();
                Task lastTask = tasks.get(tasks.size() - 1);
                TasksManagerClient.taskManager.updateDeadline(lastTask.getId(), deadline);
            }
            
            closeAddTaskForm();
            // scrollY is clamped again against the new maximum now that the list has changed.
            TasksScreen.this.scrollY = Mth.clamp(TasksScreen.this.scrollY, 0, getMaxScroll());
        }
    }
    
    private class EditTargetDialog {
        private EditBox field;
        private Button updateButton;
        private Button cancelButton;
        
        /**
         * The field starts with the task's current target. Non-positive or unparsable input
         * changes nothing, yet Update still closes the dialog.
         */
        public EditTargetDialog(Task task) {
            int dialogWidth = 200;
            int dialogHeight = 70;
            int dialogX = (TasksScreen.this.width - dialogWidth) / 2;
            int dialogY = (TasksScreen.this.height - dialogHeight) / 2;
            
            field = new EditBox(TasksScreen.this.font, dialogX + 10, dialogY + 18, dialogWidth - 20, 16,
                Component.translatable("tasksmanager.screen.enter_new_target"));
            field.setValue(String.valueOf(task.getTargetCount()));
            field.setMaxLength(10);
            
            int buttonWidth = 80;
            int buttonY = dialogY + dialogHeight - 28;
            
            updateButton = Button.builder(Component.translatable("tasksmanager.screen.update"), btn -> {
                try {
                    int newTarget = Integer.parseInt(field.getValue().trim());
                    if (newTarget > 0) {
                        TasksManagerClient.taskManager.updateTarget(task.getId(), newTarget);
                    }
                } catch (NumberFormatException e) {
                }
                closeEditTargetDialog();
            }).bounds(dialogX + 10, buttonY, buttonWidth, 20).build();
            
            cancelButton = Button.builder(Component.translatable("tasksmanager.screen.cancel"), btn -> {
                closeEditTargetDialog();
            }).bounds(dialogX + dialogWidth - buttonWidth - 10, buttonY, buttonWidth, 20).build();
        }
    }
    
    private class EditDeadlineDialog {
        private EditBox field;
        private Button updateButton;
        private Button cancelButton;
        
        public EditDeadlineDialog(Task task) {
            int dialogWidth = 220;
            int dialogHeight = 70;
            int dialogX = (TasksScreen.this.width - dialogWidth) / 2;
            int dialogY = (TasksScreen.this.height - dialogHeight) / 2;
            
            field = new EditBox(TasksScreen.this.font, dialogX + 10, dialogY + 18, dialogWidth - 20, 16,
                Component.translatable("tasksmanager.screen.enter_deadline_minutes"));
            // The prefill is the whole minutes left, rounded toward zero and floored at 0, so 150
            // s left shows 2. It uses the wall clock only, without the pause total that the row's
            // bar subtracts. A task with no deadline starts with an empty field.
            if (task.getDeadline() != null) {
                long minutesLeft = (task.getDeadline() - Instant.now().toEpochMilli()) / 60000;
                field.setValue(String.valueOf(Math.max(0, minutesLeft)));
            }
            field.setMaxLength(10);
            
            int buttonWidth = 80;
            int buttonY = dialogY + dialogHeight - 28;
            
            updateButton = Button.builder(Component.translatable("tasksmanager.screen.update"), btn -> {
                try {
                    String text = field.getValue().trim();
                    // An empty field clears the deadline. Otherwise the minutes count from now,
                    // and unparsable text is ignored before the dialog closes.
                    if (text.isEmpty()) {
                        TasksManagerClient.taskManager.updateDeadline(task.getId(), null);
                    } else {
                        long minutes = Long.parseLong(text);
                        long deadline = Instant.now().plusSeconds(minutes * 60).toEpochMilli();
                        TasksManagerClient.taskManager.updateDeadline(task.getId(), deadline);
                    }
                } catch (NumberFormatException e) {
                }
                closeEditDeadlineDialog();
            }).bounds(dialogX + 10, buttonY, buttonWidth, 20).build();
            
            cancelButton = Button.builder(Component.translatable("tasksmanager.screen.cancel"), btn -> {
                closeEditDeadlineDialog();
            }).bounds(dialogX + dialogWidth - buttonWidth - 10, buttonY, buttonWidth, 20).build();
        }
    }
}
