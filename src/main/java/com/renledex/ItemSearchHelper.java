package com.renledex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

/**
 * Item lookups for the Add Task form: a search by display name or id, and the check that a typed
 * item id names a registered item.
 */
public class ItemSearchHelper {

    /**
     * Items whose display name or id contains the text, ignoring case and surrounding spaces, in
     * registry order. Blank text gives an empty list, so emptying the search field empties the
     * results too.
     */
    public static List<ItemSearchResult> search(String text) {
        List<ItemSearchResult> results = new ArrayList<>();
        String query = text.trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) return results;
        for (Item item : BuiltInRegistries.ITEM) {
            ItemSearchResult result = new ItemSearchResult(item);
            if (result.name.toLowerCase(Locale.ROOT).contains(query) || result.id.contains(query)) {
                results.add(result);
            }
        }
        return results;
    }

    /**
     * Only the full "namespace:path" id matches, because that is the form the task stores and
     * inventory tracking compares with. Returns null when no item has that id.
     */
    public static ItemSearchResult findById(String id) {
        for (Item item : BuiltInRegistries.ITEM) {
            ItemSearchResult result = new ItemSearchResult(item);
            if (result.id.equals(id)) return result;
        }
        return null;
    }

    public static class ItemSearchResult {
        private final String id;
        private final String name;

        private ItemSearchResult(Item item) {
            this.id = BuiltInRegistries.ITEM.getKey(item).toString();
            this.name = item.getName().getString();
        }

        public String getId() { return id; }

        // Example: "Oak Log (minecraft:oak_log)".
        public String getDisplayText() { return name + " (" + id + ")"; }
    }
}
