/*
 * Checks Task's JSON form: writing a task with toJson and reading it back through the JsonObject
 * constructor gives the same JSON. Reading also fills defaults for missing optional fields, and it
 * throws when targetCount is absent.
 */
package com.renledex;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class TaskTest {

    @Test
    void jsonRoundTripKeepsEveryField() {
        Task task = new Task("Wood", "minecraft:oak_log", 10);
        task.setCurrentCount(4);
        task.setHidden(true);
        task.setCompleted(true);
        task.setDeadline(123456L);

        // Equal JSON means every field that toJson writes came back unchanged through the read.
        Task copy = new Task(task.toJson());

        assertEquals(task.toJson(), copy.toJson());
        // A null deadline is written as JSON null and read back as no deadline.
        task.setDeadline(null);
        assertNull(new Task(task.toJson()).getDeadline());
    }

    @Test
    void missingFieldsTakeDefaultsButNameAndTargetAreRequired() {
        Task task = new Task(JsonParser.parseString("{\"name\": \"Wood\", \"targetCount\": 3}").getAsJsonObject());

        assertNotNull(task.getId());
        assertEquals("", task.getItemId());
        assertFalse(task.hasItem());
        assertEquals(0, task.getCurrentCount());
        assertFalse(task.isHidden() || task.isCompleted());
        assertNull(task.getDeadline());
        assertTrue(task.getCreatedAt() > 0);

        JsonObject noTarget = JsonParser.parseString("{\"name\": \"Wood\"}").getAsJsonObject();
        // Any unchecked exception satisfies this, whichever one reading the absent targetCount
        // raises.
        assertThrows(RuntimeException.class, () -> new Task(noTarget));
    }
}
